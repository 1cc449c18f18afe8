/*
 * Simple entity pairing an id with a lamp name and a Boolean switch flag, with a getter and a
 * setter for each field.
 */
package de.greenrobot.daoexample;

/**
 * Entity holding a lamp name and its switch state.
 */
public class LampSerect {

    private Long id;
    private String LampName;
    /**
     * Boxed Boolean, so it can be true, false or null; unboxing null throws NullPointerException.
     */
    private Boolean Swich;

    /**
     * Leaves id, LampName and Swich all null.
     */
    public LampSerect() {
    }

    public LampSerect(Long id) {
        this.id = id;
    }

    public LampSerect(Long id, String LampName, Boolean Swich) {
        this.id = id;
        this.LampName = LampName;
        this.Swich = Swich;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLampName() {
        return LampName;
    }

    public void setLampName(String LampName) {
        this.LampName = LampName;
    }

    public Boolean getSwich() {
        return Swich;
    }

    public void setSwich(Boolean Swich) {
        this.Swich = Swich;
    }

}
