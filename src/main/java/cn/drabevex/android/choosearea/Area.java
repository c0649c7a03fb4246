/*
 * Holds one region record from the area list: its own id, its parent's id, full and short names, a
 * depth level, a position string, and longitude and latitude kept as strings. Instances are
 * Serializable, and identity for equals and hashCode rests on id alone.
 */
package cn.drabevex.android.choosearea;

import java.io.Serializable;

public class Area implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int parentid;
    private String areaname;
    private String shortname;
    private int level;
    private String position;
    private String lng;
    private String lat;

    public Area() {
    }

    /**
     * Only id feeds the hash, matching equals. For id 5 the result is 31 * 1 + 5 = 36, so two
     * records with the same id but different names hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass is never equal to a plain Area,
        // even with the same id.
        if (getClass() != obj.getClass())
            return false;
        Area other = (Area) obj;
        return id == other.id;
    }

    public String getAreaname() {
        return areaname;
    }

    public int getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public int getLevel() {
        return level;
    }

    public String getLng() {
        return lng;
    }

    public int getParentid() {
        return parentid;
    }

    public String getPosition() {
        return position;
    }

    public String getShortname() {
        return shortname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

}
