package com.jalnoren.aiolos.model;

/**
 * One track of TrackCache (keys in TrackCache.saveTracks).
 */
public class UserInfo {

    private String name;
    private String avatar;
    private String email;
    private String city;
    private String phone;
    private String country;
    private String province;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /** The click time is kept in the email slot (saved as "stc"). */
    public String getClickTime() {
        return email;
    }
}
