/*
 * Saves several cart entries in one call to v2/api/cart/batsave. Unlike the other requests here,
 * the token, remark and CartList entries are packed into one JSON document with Gson and posted as
 * a single "body" parameter. Entries that fail come back in CartBatSaveResponse.
 */
package com.neusoft.jfsl.api.request;

import com.google.gson.Gson;
import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.model.CartList;
import com.neusoft.jfsl.api.response.CartBatSaveResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CartBatSaveRequest implements HttpApiRequest<CartBatSaveResponse> {
		private String token;
		private String Remark;
		private ArrayList<CartList> Carts;
		
		public String getToken() {
			return token;
		}
		
		public void setToken(String token) {
			this.token = token;
		}
		
		public String getRemark() {
			return Remark;
		}
		
		public void setRemark(String remark) {
			Remark = remark;
		}
		
		public ArrayList<CartList> getCarts() {
			return Carts;
		}
		
		public void setCarts(ArrayList<CartList> Carts) {
			this.Carts = Carts;
		}
		
		@Override
		public String GetApiPath() {
			
			return "v2/api/cart/batsave";
		}

		/**
		 * The inner map keys are capitalized ("Token", "Remark", "Carts"), so the JSON object
		 * carries those names, and Gson turns the Carts list into a JSON array of each CartList's
		 * fields. Only "body" reaches the returned parameter map.
		 */
		@Override
		public Map<String, String> GetParameters() {
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String, String> postmap = new HashMap<String, String>();
			 map.put("Token", token);
			 map.put("Remark", Remark);
			 map.put("Carts", Carts);
			 Gson g = new Gson();
			 String gstr = g.toJson(map);
			 postmap.put("body", gstr);
			 
			 return postmap;
		}
		

		@Override
		public Class<CartBatSaveResponse> getResponseClass() {	
			
			return CartBatSaveResponse.class;
		}
}
