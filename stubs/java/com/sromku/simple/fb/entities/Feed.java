/*
 * A post assembled through chained Builder setters; toString joins name, description and link,
 * leaving out the picture.
 */
package com.sromku.simple.fb.entities;

/* Stand-in for the simple-fb library's Feed (see SimpleFacebook): a post to publish. */
public class Feed {

    final String name;
    final String description;
    final String picture;
    final String link;

    Feed(Builder builder) {
        name = builder.name;
        description = builder.description;
        picture = builder.picture;
        link = builder.link;
    }

    /** The post as the stand-in logs it. */
    @Override
    public String toString() {
        return name + " | " + description + " | " + link;
    }

    public static class Builder {
        private String name;
        private String description;
        private String picture;
        private String link;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
