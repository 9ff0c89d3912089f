/*
 * Mirrors the nested JSON of the home recommendation response as three levels. The top list holds
 * sections, each section holds a typed list of videos, and each video holds a list of ways to play
 * it. Every class has getters only and no setters or constructors with arguments, so the fields
 * can be set only by reflection or from inside the class. Any list or string left unset stays
 * null, and any int stays 0.
 */
package com.braderio.t9ikandian.tv.entity;

import java.util.List;

/**
 * Response of the home recommendation request: sections of recommended videos, each with its play
 * resources.
 */
public class HotPlayInfo {

    /**
     * Returns the field itself, not a copy. It is null when nothing filled it, so callers must
     * check for null before iterating.
     */
    private List<ListBeanX> list;

    public List<ListBeanX> getList() {
        return list;
    }

    /**
     * One section of recommendations, identified by its type (for example "bigHorizonVideo").
     */
    public static class ListBeanX {

        private String type;
        private List<ListBean> list;

        public String getType() {
            return type;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One recommended video: name, remark, image, resource type and play resources.
         */
        public static class ListBean {

            private String resourceName;
            private String remark;
            private String img;
            private String resourceType;
            /**
             * A list, so one video can carry more than one way to play it. It is null when nothing
             * filled it.
             */
            private List<PlayResourcesBean> playResources;

            public String getResourceName() {
                return resourceName;
            }

            public String getRemark() {
                return remark;
            }

            public String getImg() {
                return img;
            }

            public String getResourceType() {
                return resourceType;
            }

            public List<PlayResourcesBean> getPlayResources() {
                return playResources;
            }

            /**
             * One way to play the video: the app that plays it and the video's identifiers.
             */
            public static class PlayResourcesBean {

                private String id;
                /**
                 * The fields from appId to downloadUrl match those of DownloadInfo, and videoId,
                 * videoType, videoNum and playType match those of PlayDownloadInfo, so one entry
                 * has a value for each field of both.
                 */
                private String appId;
                private String appName;
                private String packageName;
                /**
                 * Defaults to 0 when nothing filled it, unlike the String fields here, which
                 * default to null.
                 */
                private int versionCode;
                private String versionName;
                private String downloadUrl;
                private String url;
                private String videoId;
                private String videoType;
                private String videoNum;
                /**
                 * An int here, as in PlayDownloadInfo, while videoType and videoNum are Strings in
                 * both classes.
                 */
                private int playType;
                private String playName;
                private int lastIndex;

                public String getId() {
                    return id;
                }

                public String getAppId() {
                    return appId;
                }

                public String getAppName() {
                    return appName;
                }

                public String getPackageName() {
                    return packageName;
                }

                public int getVersionCode() {
                    return versionCode;
                }

                public String getVersionName() {
                    return versionName;
                }

                public String getDownloadUrl() {
                    return downloadUrl;
                }

                public String getUrl() {
                    return url;
                }

                public String getVideoId() {
                    return videoId;
                }

                public String getVideoType() {
                    return videoType;
                }

                public String getVideoNum() {
                    return videoNum;
                }

                public int getPlayType() {
                    return playType;
                }

                public String getPlayName() {
                    return playName;
                }

                public int getLastIndex() {
                    return lastIndex;
                }
            }
        }
    }
}
