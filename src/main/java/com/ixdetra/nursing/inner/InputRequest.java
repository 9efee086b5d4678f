/*
 * Check deciding whether a content string has the expected format.
 */
package com.ixdetra.nursing.inner;

public interface InputRequest {

     boolean isCurrectFormat(String content);

}
