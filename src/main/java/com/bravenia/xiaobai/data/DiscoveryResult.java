/*
 * Holds a discovery page response: a list of hot city strings, a system info block with a title, a
 * description and two media strings, paging info saying whether more pages exist and how many
 * there are, and a list of talent entries. The outer class has getters only and no setters or
 * value constructor, so its fields are filled by some other means and read as null until then. The
 * nested bean classes add setters for most fields, but TalentListBean's img_url and talent_img can
 * only be read.
 */
package com.bravenia.xiaobai.data;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryResult {

    /**
     * Declared as the concrete ArrayList rather than List, so callers get ArrayList methods
     * directly; null when never filled.
     */
    private ArrayList<String> hot_city;
    private SystemInfoBean system_info;
    private PageInfoBean pageInfo;
    private List<TalentListBean> talent_list;

    public ArrayList<String> getHot_city() {
        return hot_city;
    }

    public SystemInfoBean getSystem_info() {
        return system_info;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public List<TalentListBean> getTalent_list() {
        return talent_list;
    }



    /**
     * Four plain string properties with matching getters and setters; none is checked or
     * transformed.
     */
    public static class SystemInfoBean {

        private String system_title;
        private String system_desc;
        private String system_imgvideo;
        private String system_video;

        public String getSystem_title() {
            return system_title;
        }

        public void setSystem_title(String system_title) {
            this.system_title = system_title;
        }

        public String getSystem_desc() {
            return system_desc;
        }

        public void setSystem_desc(String system_desc) {
            this.system_desc = system_desc;
        }

        public String getSystem_imgvideo() {
            return system_imgvideo;
        }

        public void setSystem_imgvideo(String system_imgvideo) {
            this.system_imgvideo = system_imgvideo;
        }

        public String getSystem_video() {
            return system_video;
        }

        public void setSystem_video(String system_video) {
            this.system_video = system_video;
        }
    }

    /**
     * Primitive fields, so an unset hasmore reads false and an unset page_total reads 0, while a
     * missing pageInfo block leaves the outer getter returning null.
     */
    public static class PageInfoBean {

        private boolean hasmore;
        private int page_total;

        public boolean isHasmore() {
            return hasmore;
        }

        public void setHasmore(boolean hasmore) {
            this.hasmore = hasmore;
        }

        public int getPage_total() {
            return page_total;
        }

        public void setPage_total(int page_total) {
            this.page_total = page_total;
        }
    }

    /**
     * img_url and talent_img have getters but no setters, unlike the other four fields, so they
     * cannot be changed through this class.
     */
    public static class TalentListBean {

        private String talent_id;
        private String talent_img;
        private String talent_title;
        private String talent_info;
        private String img_url;
        private String type;

        public String getImg_url() {
            return img_url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTalent_id() {
            return talent_id;
        }

        public void setTalent_id(String talent_id) {
            this.talent_id = talent_id;
        }

        public String getTalent_img() {
            return talent_img;
        }

        public String getTalent_title() {
            return talent_title;
        }

        public void setTalent_title(String talent_title) {
            this.talent_title = talent_title;
        }

        public String getTalent_info() {
            return talent_info;
        }

        public void setTalent_info(String talent_info) {
            this.talent_info = talent_info;
        }

    }
}
