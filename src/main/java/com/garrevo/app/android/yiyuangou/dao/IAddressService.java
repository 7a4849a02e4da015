/*
 * Declares the address operations: fetching a user's address list, and inserting or updating an
 * address either from an Address object or from its separate fields, each returning an Address.
 */
package com.garrevo.app.android.yiyuangou.dao;

import com.garrevo.app.android.yiyuangou.model.Address;

import java.util.List;

public interface IAddressService {
	public List<Address> getAdressByUserId(String userId);

	public Address  insertAdress(Address address);

	public Address updateAddress(Address adress);

	public  Address inserAddress(int id,String userid,String name,int phoneno,String privance,String city,String area,String detial,int zipcode,int isuse,int isok);

	public Address updateAddress(int id,String userid,String name,int phoneno,String privance,String city,String area,String detial,int zipcode,int isuse,int isok);
}
