/*
 * Gson targets for the share replies. BannerEntity is both the wrapper and the item: the outer
 * instance fills only data, and each element of data fills id, title, image and location.
 * ListenShareEntity works the same way, with a single object in data instead of a list.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/** share/banner: {data:[{id,title,image,location}]}; location is the page a click opens. */
public class BannerEntity extends BaseModel {

    public List<BannerEntity> data;
    public String id;
    public String title;
    public String image;
    public String location;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLocation() {
        return location;
    }

    /** share/shareinfo: {data:{title,image,subtitle,location,name}}. */
    public static class ListenShareEntity extends BaseModel {

        /**
         * Read the share fields from data; the outer instance's own fields are filled only from
         * top-level keys of the same names.
         */
        public ListenShareEntity data;
        public String title;
        public String image;
        public String subtitle;
        public String location;
        public String name;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }
    }
}
