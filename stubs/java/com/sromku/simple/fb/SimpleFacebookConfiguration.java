package com.sromku.simple.fb;

/*
 * Stand-in for the simple-fb library's SimpleFacebookConfiguration (see SimpleFacebook): it only
 * carries the app's settings; the stand-in grants the permissions asked for here.
 */
public class SimpleFacebookConfiguration {

    final String appId;
    final String namespace;
    final Permission[] permissions;

    SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        namespace = builder.namespace;
        permissions = builder.permissions;
    }

    public static class Builder {
        private String appId;
        private String namespace;
        private Permission[] permissions = new Permission[0];

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
