/*
 * Gson target for the class list grouped by initial letter; each entry is a SchoolNameEntity, and
 * the four-argument constructor builds entries directly.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/** user/classlist: {data:{A:[{id,name,pinyin,sortKey}],...,Z:[...]}}; sortKey is one of "#", "A".."Z". */
public class SchoolNameEntity extends BaseModel {

    public Letters data;
    public String id;
    public String name;
    public String pinyin;
    public String sortKey;

    public static class Letters implements java.io.Serializable {
        /**
         * One list per letter from A to Z; Gson fills each one from the key of the same name and
         * leaves any letter absent from the reply null.
         */
        public List<SchoolNameEntity> A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z;
    }

    public SchoolNameEntity() {
    }

    public SchoolNameEntity(String id, String name, String pinyin, String sortKey) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
        this.sortKey = sortKey;
    }

    public String getSortKey() {
        return sortKey;
    }
}
