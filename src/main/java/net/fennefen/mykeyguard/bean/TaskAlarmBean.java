/*
 * Holds one scheduled task with its times kept as text; the hour and minute getters parse
 * startTime or stopTime on every call, so a malformed time fails only when it is read.
 */
package net.fennefen.mykeyguard.bean;

/**
 * A task row: times are "HH:mm", weekDay holds the digits 1-7, isChecked is "true" or "false".
 */
public class TaskAlarmBean {
    private int id;
    private String taskName;
    private String startTime;
    private String stopTime;
    private String weekDay;
    private String taskMode;
    private String isChecked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getTaskMode() {
        return taskMode;
    }

    public void setTaskMode(String taskMode) {
        this.taskMode = taskMode;
    }

    /**
     * Returns the raw text, not a boolean, so callers compare it with "true".
     */
    public String isChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public int getStartHour() {
        return part(startTime, 0);
    }

    public int getStartMinute() {
        return part(startTime, 1);
    }

    public int getStopHour() {
        return part(stopTime, 0);
    }

    public int getStopMinute() {
        return part(stopTime, 1);
    }

    /**
     * Splits on ":" and trims the part, so "07: 30" with index 1 gives 30. A null time throws
     * NullPointerException, text without a colon throws ArrayIndexOutOfBoundsException for index
     * 1, and non-digits throw NumberFormatException.
     */
    private static int part(String time, int index) {
        return Integer.parseInt(time.split(":")[index].trim());
    }
}
