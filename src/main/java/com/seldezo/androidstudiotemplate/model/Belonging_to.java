package com.seldezo.androidstudiotemplate.model;

/**
 * Element type of the belonging_to lists; no field of it is read.
 */
public class Belonging_to {
}
