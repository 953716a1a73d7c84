/*
 * Plain holder for one live stream's record: an id, a name, a viewing URL and a push URL. It
 * exposes them both as public fields and through matching getters and setters, with a toString for
 * logging.
 */
package com.brisato.creator.data;

public class LiveData {

    public long id;
    /**
     * 直播名称
     */
    public String name;
    /**
     * 观看url
     */
    public String viewUrl;
    /**
     * 推流url
     */
    public String flowUrl;

    public String getFlowUrl() {
        return flowUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setFlowUrl(String flowUrl) {
        this.flowUrl = flowUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }


    /**
     * Each string is wrapped in single quotes, so an unset field prints as 'null'; e.g. id 7 with
     * only name "a" set gives LiveData{id=7, name='a', viewUrl='null', flowUrl='null'}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LiveData{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", viewUrl='").append(viewUrl).append('\'');
        sb.append(", flowUrl='").append(flowUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
