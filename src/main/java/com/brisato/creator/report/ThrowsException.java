/*
 * Holds one exception record as public fields with getters and setters, plus the server address it
 * is meant for. getReportData serializes the whole object to JSON with a new Gson, reportServerUrl
 * included. getReportType names the record after this class. An unset matId goes out as 0, and
 * Gson's defaults leave null strings out of the JSON.
 */
package com.brisato.creator.report;

import com.google.gson.Gson;

public class ThrowsException implements IReport {


      /** 异常栈 */
      public String detailed;
      /** 时间 */
      public String time;
      /** 发生异常时的版本号 */
      public String version;
      /** 原因 */
      public String reason;
      public String mac;;
      /** 作品ID */
      public int matId;

      public String reportServerUrl;

      public String getDetailed() {
          return detailed;
      }

      public String getMac() {
          return mac;
      }

      public int getMatId() {
          return matId;
      }

      public String getReason() {
          return reason;
      }

      @Override
      public String getReportData() {
          return new Gson().toJson(this);
      }

      public String getReportServerUrl() {
          return reportServerUrl;
      }

      public String getTime() {
          return time;
      }

      public String getVersion() {
          return version;
      }

      @Override
      public String getReportType() {
          // Yields "ThrowsException", so renaming the class also changes this type string.
          return ThrowsException.class.getSimpleName();
      }

      public void setDetailed(String detailed) {
          this.detailed = detailed;
      }

      public void setMac(String mac) {
          this.mac = mac;
      }

      public void setMatId(int matId) {
          this.matId = matId;
      }

      public void setReason(String reason) {
          this.reason = reason;
      }

      public void setReportServerUrl(String reportServerUrl) {
          this.reportServerUrl = reportServerUrl;
      }

      /**
       * The parameter is stored in time, and Gson writes that field under the key time.
       */
      public void setTime(String triggerTime) {
          this.time = triggerTime;
      }

      public void setVersion(String version) {
          this.version = version;
      }
}
