/*
 * Mutable holder for three parallel groups of settings. Each group has an id, Celsius and
 * Fahrenheit temperatures, a wellDone value, a warning tone, Celsius and Fahrenheit boundaries and
 * a timers count; one unit string serves all groups. ShareData copies every field to and from
 * preferences, and MathUtils.getSendByte reads only the Celsius temperatures and boundaries. The
 * setters do no validation or conversion, so callers must keep each Celsius field and its
 * Fahrenheit partner in step.
 */
package com.telvitor.grill.util;

public class ShareInfo {
    private int id;
    private int tem;//摄氏度温度
    private int temf;//华氏度温度
    private int wellDone;
    /**
     * Compared with "℉" in MathUtils.getTemValue; any other string, including null, leads to an
     * exception there or is treated as Celsius.
     */
    private String unit;
    private int warningTone;
    private int tem_boundary;//摄氏度边界线
    private int tem_boundaryf;//华氏度边界线
    /**
     * Stored under key "timers"; a read with the key missing yields 0.
     */
    private int timers;

    /**
     * Group 2 mirrors group 1 except for unit; its preference keys carry the suffix 2, or 2f for
     * Fahrenheit.
     */
    private int id2;
    private int tem2;
    private int tem2f;
    private int wellDone2;
    private int warningTone2;
    private int tem_boundary2;
    private int tem_boundary2f;
    private int timers2;

    /**
     * Group 3 is read by MathUtils.getSendByte only when typekind is not 2.
     */
    private int id3;
    private int tem3;
    private int tem3f;
    private int wellDone3;
    private int warningTone3;
    private int tem_boundary3;
    private int tem_boundary3f;
    private int timers3;


    /**
     * All accessors below store or return the field as is, with no range checks. The values can be
     * negative, and getSendByte encodes the sign separately.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTem() {
        return tem;
    }

    public void setTem(int tem) {
        this.tem = tem;
    }

    public int getWellDone() {
        return wellDone;
    }

    public void setWellDone(int wellDone) {
        this.wellDone = wellDone;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getWarningTone() {
        return warningTone;
    }

    public void setWarningTone(int warningTone) {
        this.warningTone = warningTone;
    }

    public int getTem_boundary() {
        return tem_boundary;
    }

    public void setTem_boundary(int tem_boundary) {
        this.tem_boundary = tem_boundary;
    }

    public int getTimers() {
        return timers;
    }

    public void setTimers(int timers) {
        this.timers = timers;
    }

    public int getId2() {
        return id2;
    }

    public void setId2(int id2) {
        this.id2 = id2;
    }

    public int getTem2() {
        return tem2;
    }

    public void setTem2(int tem2) {
        this.tem2 = tem2;
    }

    public int getWellDone2() {
        return wellDone2;
    }

    public void setWellDone2(int wellDone2) {
        this.wellDone2 = wellDone2;
    }

    public int getWarningTone2() {
        return warningTone2;
    }

    public void setWarningTone2(int warningTone2) {
        this.warningTone2 = warningTone2;
    }

    public int getTem_boundary2() {
        return tem_boundary2;
    }

    public void setTem_boundary2(int tem_boundary2) {
        this.tem_boundary2 = tem_boundary2;
    }

    public int getTimers2() {
        return timers2;
    }

    public void setTimers2(int timers2) {
        this.timers2 = timers2;
    }

    /**
     * These Fahrenheit accessors belong to groups 1 and 2, although they follow the group 2
     * accessors.
     */
    public int getTemf() {
        return temf;
    }

    public void setTemf(int temf) {
        this.temf = temf;
    }

    public int getTem_boundaryf() {
        return tem_boundaryf;
    }

    public void setTem_boundaryf(int tem_boundaryf) {
        this.tem_boundaryf = tem_boundaryf;
    }

    public int getTem2f() {
        return tem2f;
    }

    public void setTem2f(int tem2f) {
        this.tem2f = tem2f;
    }

    public int getTem_boundary2f() {
        return tem_boundary2f;
    }

    public void setTem_boundary2f(int tem_boundary2f) {
        this.tem_boundary2f = tem_boundary2f;
    }


    public int getId3() {
        return id3;
    }

    public void setId3(int id3) {
        this.id3 = id3;
    }

    public int getTem3() {
        return tem3;
    }

    public void setTem3(int tem3) {
        this.tem3 = tem3;
    }

    public int getTem3f() {
        return tem3f;
    }

    public void setTem3f(int tem3f) {
        this.tem3f = tem3f;
    }

    public int getWellDone3() {
        return wellDone3;
    }

    public void setWellDone3(int wellDone3) {
        this.wellDone3 = wellDone3;
    }

    public int getWarningTone3() {
        return warningTone3;
    }

    public void setWarningTone3(int warningTone3) {
        this.warningTone3 = warningTone3;
    }

    public int getTem_boundary3() {
        return tem_boundary3;
    }

    public void setTem_boundary3(int tem_boundary3) {
        this.tem_boundary3 = tem_boundary3;
    }

    public int getTem_boundary3f() {
        return tem_boundary3f;
    }

    public void setTem_boundary3f(int tem_boundary3f) {
        this.tem_boundary3f = tem_boundary3f;
    }

    public int getTimers3() {
        return timers3;
    }

    public void setTimers3(int timers3) {
        this.timers3 = timers3;
    }
}
