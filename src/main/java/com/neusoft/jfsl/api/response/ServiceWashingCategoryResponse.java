/*
 * Holds the laundry category list, each entry typed as CategoryList from the message model
 * package.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.message.model.CategoryList;

import java.util.ArrayList;

/**
 * 获取洗衣信息Respose
 *
 */
public class ServiceWashingCategoryResponse extends HttpApiResponse {

    
    /**
     * The field shares its type's name; Java tells them apart by context.
     */
    private ArrayList<CategoryList> CategoryList;


    
    public ArrayList<CategoryList> getCategoryList() {
        return CategoryList;
    }

    public void setCategoryList(ArrayList<CategoryList> categoryList) {
        CategoryList = categoryList;
    }

    

}
