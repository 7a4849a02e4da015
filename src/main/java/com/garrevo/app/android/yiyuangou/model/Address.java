/*
 * A mutable delivery address, with an empty constructor and one that sets every field. Except
 * isok, which can be set only through the constructor and has no getter, each field has a plain
 * getter and setter with no checks.
 */
package com.garrevo.app.android.yiyuangou.model;

/**
 * One delivery address of a user. isuse 1 marks the default address.
 */
public class Address {
	private int id;
	private String userid;
	private String name;
	private String phoneno;
	private String province;
	private String city;
	private String area;
	/**
	 * Spelled as it stands; its getter and setter use the same spelling.
	 */
	private String detial;
	/**
	 * Held as an int, so a code written with a leading zero, such as 010010, comes back as 10010.
	 */
	private int zipcode;
	/**
	 * 1 marks the default address; other values mean it is not the default.
	 */
	private int isuse;
	private int isok;
	private String adressflag;

	/**
	 * Leaves every int at 0 and every string at null until the setters fill them in.
	 */
	public Address() {
	}

	/**
	 * Arguments follow the field order: id, userid, name, phoneno, province, city, area, detial,
	 * zipcode, isuse, isok, adressflag.
	 */
	public Address(int id, String userid, String name, String phoneno,
			String province, String city, String area, String detial,
			int zipcode, int isuse, int isok, String adressflag) {
		this.id = id;
		this.userid = userid;
		this.name = name;
		this.phoneno = phoneno;
		this.province = province;
		this.city = city;
		this.area = area;
		this.detial = detial;
		this.zipcode = zipcode;
		this.isuse = isuse;
		this.isok = isok;
		this.adressflag = adressflag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneno() {
		return phoneno;
	}

	public void setPhoneno(String phoneno) {
		this.phoneno = phoneno;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDetial() {
		return detial;
	}

	public void setDetial(String detial) {
		this.detial = detial;
	}

	public int getZipcode() {
		return zipcode;
	}

	public void setZipcode(int zipcode) {
		this.zipcode = zipcode;
	}

	public int getIsuse() {
		return isuse;
	}

	public void setIsuse(int isuse) {
		this.isuse = isuse;
	}

	public String getAdressflag() {
		return adressflag;
	}

	public void setAdressflag(String adressflag) {
		this.adressflag = adressflag;
	}
}
