package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A dictionary entry of the old server, saved to the local database at login.
 */
public class DictionaryModel extends BaseModel {
    @Id
    @NoAutoIncrement
    private String id;
    private String code;
    private String name;
}
