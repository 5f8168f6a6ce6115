/*
 * Immutable snapshot of the user's id, name, server id, tags and custom data, taken by
 * Builder.build from the builder's current values.
 */
package net.zallanor.config;

import net.zallanor.common.UserProfile;

/**
 * The host app's user, handed to zallaNor.updateUserInfo. Unset values keep UserProfile's defaults.
 */
public class UserConfig {

    private final String userId;
    private final String userName;
    private final String serverId;
    private final String userTags;
    private final String customData;

    /**
     * Values are copied from the builder once, here, so changing the builder afterwards does not
     * alter a built config.
     */
    private UserConfig(Builder builder) {
        this.userId = builder.userId;
        this.userName = builder.userName;
        this.serverId = builder.serverId;
        this.userTags = builder.userTags;
        this.customData = builder.customData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserTags() {
        return userTags;
    }

    public String getCustomData() {
        return customData;
    }

    public static class Builder {
        /**
         * Unset string fields are empty strings, not null; a setter given null stores null.
         */
        private String userId = "";
        private String userName = "";
        private String serverId = "";
        private String userTags = "";
        /**
         * customData defaults to JSON holding an empty elva-custom-metadata object; setCustomData
         * replaces the whole string without checking it.
         */
        private String customData = "{\"elva-custom-metadata\":{}}";

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        /**
         * @param userTags tags separated by commas
         */
        public Builder setUserTags(String userTags) {
            // Stored as one string, with no splitting, trimming or checking here.
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        /**
         * Each call makes a new UserConfig, so one builder can produce several configs.
         */
        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
