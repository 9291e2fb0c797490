/*
 * Mutable holder for a member's profile fields plus token, chocoHash and an installed flag. Most
 * setters return this so calls can be chained, but setCoverSource, setToken and setChocoHash
 * return void and end a chain. toString lists the profile fields and installed but leaves out
 * token and chocoHash.
 */
package com.renlenex.app.pojo;

public class MemberData {

    private String id;
    private String name;
    private String gender;
    private String picture;
    private String birthday;
    private String email;
    private String coverSource;
    private String token;
    private String chocoHash;
    private boolean installed;

    public String getCoverSource() {
        return coverSource;
    }

    public void setCoverSource(String coverSource ) {
        this.coverSource = coverSource;
    }

    public boolean getInstalled()
    {
        return installed;
    }
    /**
     * Returns this, so it can be chained with setId, setName and the other fluent setters.
     */
    public MemberData setInstalled( boolean installed )
    {
        this.installed = installed;
        return this;
    }
    public String getId() {
        return id;
    }

    public MemberData setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public MemberData setName(String name) {
        this.name = name;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public MemberData setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public String getPicture() {
        return picture;
    }

    public MemberData setPicture(String picture) {
        this.picture = picture;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public MemberData setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public MemberData setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns void, unlike the fluent setters, so it cannot sit inside a chain.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getChocoHash() {
        return chocoHash;
    }

    public void setChocoHash(String chocoHash) {
        this.chocoHash = chocoHash;
    }

    @Override
    public String toString() {
        // token and chocoHash are not part of this string.
        return "MemberData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", picture='" + picture + '\'' +
                ", birthday='" + birthday + '\'' +
                ", email='" + email + '\'' +
                ", coverSource='" + coverSource + '\'' +
                ", installed=" + installed +
                '}';
    }
}
