package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

/** An answer read only for its code (share/countup). */
public class DataArray extends BaseModel {
}
