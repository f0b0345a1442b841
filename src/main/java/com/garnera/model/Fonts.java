/*
 * Creates two typefaces, regular and bold sans-serif, once in the constructor and assigns them to
 * many final fields, so each group of fields points to one shared object; the light face is a
 * third. The field names only say where a face is used. To change what a group shows, change the
 * local variable it is assigned from.
 */
package com.garnera.model;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces the screens set on their text views, created once per process and handed out
 * through ApplicationStorage.getFonts(). They are the system's sans-serif family: regular text,
 * bold for headings, titles, buttons and names, and the light face.
 */
public class Fonts {

    public final Typeface regularTypeface;
    public final Typeface bodyTypeface;
    public final Typeface textTypeface;
    public final Typeface labelTypeface;
    public final Typeface inputTypeface;
    public final Typeface messageTypeface;
    public final Typeface dateTypeface;
    public final Typeface descriptionFont;
    public final Typeface detailTypeface;
    public final Typeface menuTypeface;
    public final Typeface secondaryFont;
    public final Typeface typeface;

    public final Typeface boldFont;
    public final Typeface headingTypeface;
    public final Typeface headerTypeface;
    public final Typeface titleTypeface;
    public final Typeface buttonTypeface;
    public final Typeface nameTypeface;
    public final Typeface primaryFont;

    public final Typeface light;

    public Fonts(final Context context) {
        // Typeface.create with a family name returns the system's face for that family, so no font
        // file is loaded.
        Typeface regular = Typeface.create("sans-serif", Typeface.NORMAL);
        Typeface bold = Typeface.create("sans-serif", Typeface.BOLD);
        regularTypeface = regular;
        bodyTypeface = regular;
        textTypeface = regular;
        labelTypeface = regular;
        inputTypeface = regular;
        messageTypeface = regular;
        dateTypeface = regular;
        descriptionFont = regular;
        detailTypeface = regular;
        menuTypeface = regular;
        secondaryFont = regular;
        typeface = regular;

        boldFont = bold;
        headingTypeface = bold;
        headerTypeface = bold;
        titleTypeface = bold;
        buttonTypeface = bold;
        nameTypeface = bold;
        primaryFont = bold;

        // Created separately, so light is the only field that shares its face with no other field.
        light = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
