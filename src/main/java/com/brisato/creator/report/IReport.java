/*
 * Lets storage and upload code handle every report class through two String getters.
 */
package com.brisato.creator.report;

public interface IReport {

    /**
     * 上传数据时的标记类型，也是数据库中type列的内容
     */
    String getReportType();

    /**
     * 上传数据，data字段内容
     */
    String getReportData();
}
