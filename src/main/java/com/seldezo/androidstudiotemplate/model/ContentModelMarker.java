/*
 * Declares the contract ContentData fulfils: get and set pairs for id, type, text, title, name and
 * the brand, image, link, shop and belonging_to lists, the raw updated_at and public_at strings
 * with their Date forms, and the verbose and plain string forms. It extends IDGettable and
 * NewIconShowable, so implementers answer those interfaces too.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.IDGettable;
import com.quanovo.libv2.model.NewIconShowable;

import java.util.ArrayList;
import java.util.Date;

public interface ContentModelMarker extends IDGettable, NewIconShowable {
    
    
    String getId();
    void setId(String id);

    String getType();

    void setType(String type);

    String getContent();

    void setContent(String content);

    String getContent_summary();

    void setContent_summary(String content_summary);

    String getTitle();

    void setTitle(String title);

    String getName();

    void setName(String name);

    ArrayList<BrandData> getBrands();

    void setBrands(ArrayList<BrandData> brands);

    ArrayList<ImageData> getImages();

    void setImages(ArrayList<ImageData> images);

    ArrayList<LinkData> getLinks();

    void setLinks(ArrayList<LinkData> links);

    ArrayList<ShopListModel.ShopData> getShops();

    void setShops(ArrayList<ShopListModel.ShopData> shops);
    
    ArrayList<Belonging_to> getBelonging_to();

    void setBelonging_to(ArrayList<Belonging_to> belonging_to);
    
    String getUpdated_at();

    void setUpdated_at(String s);

    /**
     * In ContentData these parse the raw strings on each call and give null for null or empty
     * text.
     */
    Date getUpdatedAtInDate();

    Date getPublicAtInDate();

    String getPublic_at();

    void setPublic_at(String s);
    
    String toVerboseString();
    
    String toString();

}
