package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

/** user/checkversion: need_update 1 means a newer version exists. */
public class UpdateModel extends BaseModel {
    public int need_update;
}
