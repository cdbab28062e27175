/*
 * Fixes the generic media page to ApartOfMovie elements, so parsed "data" holds those.
 */
package com.melverel.box.androidclient.disk.model;

import com.melverel.box.androidclient.movie.model.ApartOfMovie;

public class DiskMediaVideoList extends DiskMediaBaseList<ApartOfMovie> {
}
