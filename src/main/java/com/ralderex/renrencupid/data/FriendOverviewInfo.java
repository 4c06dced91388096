package com.ralderex.renrencupid.data;

/**
 * Overview of a user as the friend lists hold it ("id", "st", "nn", "gd", "ph", "pn", "re", ...).
 */
public class FriendOverviewInfo {
    private int uid;
    private int married;
    private String nickName;
    private int gender;
    private String photo;
    private String phone;
    private int relation;
    private String contactName;
    private String note;
    private int age;
    private int height;
    private int address;
    private int education;
    private int status;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getMarried() {
        return married;
    }

    public void setMarried(int married) {
        this.married = married;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
