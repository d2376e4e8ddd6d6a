package com.seldezo.androidstudiotemplate.model;

/**
 * Free-contents image set (no-image placeholder, launch modal, item category and special
 * banners): the same shape as TopVisualModel, data.images.
 */
public class NonImageModel extends TopVisualModel {
}
