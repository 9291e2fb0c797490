package com.sromku.simple.fb.entities;

/*
 * Stand-in for the simple-fb library's Profile (see SimpleFacebook): a member's values as read
 * from the stand-in's settings file, limited to the properties asked for.
 */

import com.sromku.simple.fb.utils.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Profile {

    private final Map<String, String> values = new HashMap<String, String>();

    /** Keeps the values named in properties, or all of them when properties is null. */
    public Profile(Map<?, ?> values, Properties properties) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String name = String.valueOf(entry.getKey());
            if (properties == null || properties.names.contains(name)) {
                this.values.put(name, String.valueOf(entry.getValue()));
            }
        }
    }

    public String getId() {
        return values.get(Properties.ID);
    }

    public String getName() {
        return values.get(Properties.NAME);
    }

    public String getGender() {
        return values.get(Properties.GENDER);
    }

    public String getBirthday() {
        return values.get(Properties.BIRTHDAY);
    }

    public String getEmail() {
        return values.get(Properties.EMAIL);
    }

    public String getPicture() {
        return values.get(Properties.PICTURE);
    }

    /** Null when the member has no cover. */
    public Cover getCover() {
        String source = values.get(Properties.COVER);
        return source == null || source.length() == 0 ? null : new Cover(source);
    }

    public static class Properties {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String GENDER = "gender";
        public static final String BIRTHDAY = "birthday";
        public static final String EMAIL = "email";
        public static final String PICTURE = "picture";
        public static final String COVER = "cover";

        final List<String> names;

        Properties(List<String> names) {
            this.names = names;
        }

        public static class Builder {
            private final List<String> names = new ArrayList<String>();

            public Builder add(String property) {
                names.add(property);
                return this;
            }

            /** The stand-in keeps the member's own picture, so the attributes change nothing. */
            public Builder add(String property, Attributes attributes) {
                return add(property);
            }

            public Properties build() {
                return new Properties(names);
            }
        }
    }
}
