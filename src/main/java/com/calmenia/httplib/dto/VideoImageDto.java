/*
 * Stores movie and image strings with their info strings, an id and an integer version, set and
 * read through plain accessors; toString renders every field as one string.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VideoImageDto extends BaseDto {
    private String movies;
    private String moviesInfo;
    private String id;
    private String images;
    private int version;
    private String imagesInfo;

    public String getId() {
        return id;
    }

    public String getImages() {
        return images;
    }

    public String getImagesInfo() {
        return imagesInfo;
    }

    public String getMovies() {
        return movies;
    }

    public String getMoviesInfo() {
        return moviesInfo;
    }

    /**
     * version is a primitive int and reads 0 when it was never set.
     */
    public int getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setImagesInfo(String imagesInfo) {
        this.imagesInfo = imagesInfo;
    }

    public void setMovies(String movies) {
        this.movies = movies;
    }

    public void setMoviesInfo(String moviesInfo) {
        this.moviesInfo = moviesInfo;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Lists version first, then the string fields, each in single quotes; a field never set
        // prints as the text null inside the quotes, for example movies='null'.
        return "VideoImageDto{" +
                "version=" + version +
                ", movies='" + movies + '\'' +
                ", moviesInfo='" + moviesInfo + '\'' +
                ", images='" + images + '\'' +
                ", id='" + id + '\'' +
                ", imagesInfo='" + imagesInfo + '\'' +
                '}';
    }
}
