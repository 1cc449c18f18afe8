/*
 * Plain data holder for one user's colour settings, with no logic beyond storing and returning
 * values. Apart from the id and UserId, the fields form four H/S/V triples (Working,
 * Overconcentration, Siesta, LongSiesta) plus a lone ColorV. Every field is a boxed type, so any
 * of them can be null, and nothing checks ranges or consistency between fields.
 */
package de.greenrobot.daoexample;

/**
 * Entity holding the HSV colour settings of a user.
 */
public class ColorSetting {

    /**
     * Boxed Long, so an entity built with the no-argument constructor carries a null id until one
     * is set.
     */
    private Long id;
    /**
     * Any string is accepted, including null or empty; nothing here ties it to an existing user.
     */
    private String UserId;
    /**
     * Each component of a triple is set on its own, so a triple can end up partly filled, for
     * example H set while S and V stay null.
     */
    private Integer ColorWorkingH;
    private Integer ColorWorkingS;
    private Integer ColorWorkingV;
    private Integer ColorOverconcentrationH;
    private Integer ColorOverconcentrationS;
    private Integer ColorOverconcentrationV;
    private Integer ColorSiestaH;
    private Integer ColorSiestaS;
    private Integer ColorSiestaV;
    private Integer ColorLongSiestaH;
    private Integer ColorLongSiestaS;
    private Integer ColorLongSiestaV;
    /**
     * Unlike the named groups, this value has no H or S partner; only the full constructor and
     * setColorV assign it.
     */
    private Integer ColorV;

    /**
     * Leaves all fifteen fields null.
     */
    public ColorSetting() {
    }

    /**
     * Only the id is filled; every colour field and UserId stay null.
     */
    public ColorSetting(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned purely by position, and the fourteen after the id are a String
     * followed by thirteen Integers. Two swapped Integer arguments therefore compile without
     * warning and silently store, say, a saturation as a hue.
     */
    public ColorSetting(Long id, String UserId, Integer ColorWorkingH, Integer ColorWorkingS, Integer ColorWorkingV, Integer ColorOverconcentrationH, Integer ColorOverconcentrationS, Integer ColorOverconcentrationV, Integer ColorSiestaH, Integer ColorSiestaS, Integer ColorSiestaV, Integer ColorLongSiestaH, Integer ColorLongSiestaS, Integer ColorLongSiestaV, Integer ColorV) {
        this.id = id;
        this.UserId = UserId;
        this.ColorWorkingH = ColorWorkingH;
        this.ColorWorkingS = ColorWorkingS;
        this.ColorWorkingV = ColorWorkingV;
        this.ColorOverconcentrationH = ColorOverconcentrationH;
        this.ColorOverconcentrationS = ColorOverconcentrationS;
        this.ColorOverconcentrationV = ColorOverconcentrationV;
        this.ColorSiestaH = ColorSiestaH;
        this.ColorSiestaS = ColorSiestaS;
        this.ColorSiestaV = ColorSiestaV;
        this.ColorLongSiestaH = ColorLongSiestaH;
        this.ColorLongSiestaS = ColorLongSiestaS;
        this.ColorLongSiestaV = ColorLongSiestaV;
        this.ColorV = ColorV;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    /**
     * Getters return the stored Integer as is; unboxing a null result into an int throws
     * NullPointerException.
     */
    public Integer getColorWorkingH() {
        return ColorWorkingH;
    }

    /**
     * Setters do no validation, so null or out-of-range numbers are stored unchanged.
     */
    public void setColorWorkingH(Integer ColorWorkingH) {
        this.ColorWorkingH = ColorWorkingH;
    }

    public Integer getColorWorkingS() {
        return ColorWorkingS;
    }

    public void setColorWorkingS(Integer ColorWorkingS) {
        this.ColorWorkingS = ColorWorkingS;
    }

    public Integer getColorWorkingV() {
        return ColorWorkingV;
    }

    public void setColorWorkingV(Integer ColorWorkingV) {
        this.ColorWorkingV = ColorWorkingV;
    }

    public Integer getColorOverconcentrationH() {
        return ColorOverconcentrationH;
    }

    public void setColorOverconcentrationH(Integer ColorOverconcentrationH) {
        this.ColorOverconcentrationH = ColorOverconcentrationH;
    }

    public Integer getColorOverconcentrationS() {
        return ColorOverconcentrationS;
    }

    public void setColorOverconcentrationS(Integer ColorOverconcentrationS) {
        this.ColorOverconcentrationS = ColorOverconcentrationS;
    }

    public Integer getColorOverconcentrationV() {
        return ColorOverconcentrationV;
    }

    public void setColorOverconcentrationV(Integer ColorOverconcentrationV) {
        this.ColorOverconcentrationV = ColorOverconcentrationV;
    }

    public Integer getColorSiestaH() {
        return ColorSiestaH;
    }

    public void setColorSiestaH(Integer ColorSiestaH) {
        this.ColorSiestaH = ColorSiestaH;
    }

    public Integer getColorSiestaS() {
        return ColorSiestaS;
    }

    public void setColorSiestaS(Integer ColorSiestaS) {
        this.ColorSiestaS = ColorSiestaS;
    }

    public Integer getColorSiestaV() {
        return ColorSiestaV;
    }

    public void setColorSiestaV(Integer ColorSiestaV) {
        this.ColorSiestaV = ColorSiestaV;
    }

    public Integer getColorLongSiestaH() {
        return ColorLongSiestaH;
    }

    public void setColorLongSiestaH(Integer ColorLongSiestaH) {
        this.ColorLongSiestaH = ColorLongSiestaH;
    }

    public Integer getColorLongSiestaS() {
        return ColorLongSiestaS;
    }

    public void setColorLongSiestaS(Integer ColorLongSiestaS) {
        this.ColorLongSiestaS = ColorLongSiestaS;
    }

    public Integer getColorLongSiestaV() {
        return ColorLongSiestaV;
    }

    public void setColorLongSiestaV(Integer ColorLongSiestaV) {
        this.ColorLongSiestaV = ColorLongSiestaV;
    }

    public Integer getColorV() {
        return ColorV;
    }

    public void setColorV(Integer ColorV) {
        this.ColorV = ColorV;
    }

}
