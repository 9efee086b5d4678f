/*
 * Empty abstract base whose subclasses become Serializable by extending it.
 */
package com.ixdetra.nursing.bean;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
}
