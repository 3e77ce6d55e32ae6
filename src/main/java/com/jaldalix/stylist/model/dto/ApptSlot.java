package com.jaldalix.stylist.model.dto;

/**
 * One appointment's cell in a 15-minute schedule slot. The first cell of an appointment carries
 * its title (client and time) and subtitle (services); the cells below carry only the colour.
 */
public class ApptSlot {

    /**
     * Status shown on a no-show appointment's titled cell; the schedule draws this exact text in
     * red.
     */
    public static final String STATUS_NO_SHOW = "No Show";
    public static final String STATUS_PAID = "Paid";

    public Integer apptId;
    public String title;
    public String subtitle;
    /**
     * Colour of the appointment's first service, as a hex string with or without '#'.
     */
    public String color;
    public Boolean noShow;
    public Boolean paid;

    public ApptSlot(Integer apptId, String title, String subtitle, String color, Boolean noShow, Boolean paid) {
        this.apptId = apptId;
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
        this.noShow = noShow;
        this.paid = paid;
    }

    /**
     * A cell without text.
     */
    public ApptSlot(Integer apptId, String color, Boolean noShow, Boolean paid) {
        this(apptId, null, null, color, noShow, paid);
    }

    public Integer getApptId() {
        return apptId;
    }

    public String getColor() {
        return color;
    }

    /**
     * "No Show" or "Paid" for the titled cell of such an appointment, null for every other cell.
     * No-show wins over paid.
     */
    public String getStatus() {
        if (title == null) {
            return null;
        }
        if (isNoShow()) {
            return STATUS_NO_SHOW;
        }
        if (isPaid()) {
            return STATUS_PAID;
        }
        return null;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null flag counts as false.
     */
    public boolean isNoShow() {
        return Boolean.TRUE.equals(noShow);
    }

    /**
     * A null flag counts as false.
     */
    public boolean isPaid() {
        return Boolean.TRUE.equals(paid);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
