/* Stand-in for the unserved StarrySky audio library: SongInfo, one entry of the player's play list
   (a plain bean with the fields the app sets and reads). */
package com.lzx.starrysky;

public class SongInfo {
    private String songId = "";
    private String songUrl = "";
    private String songName = "";
    private String songCover = "";
    private String artist = "";
    private String artistId = "";
    private String artistKey = "";
    private String genre = "";
    private String albumId = "";
    private int favorites;
    private int playCount;
    private int trackNumber;

    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = songId; }
    public String getSongUrl() { return songUrl; }
    public void setSongUrl(String songUrl) { this.songUrl = songUrl; }
    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }
    /**
     * songCover, artistId and trackNumber can be set but not read back in this stub, unlike the
     * library's SongInfo, where every field has a getter.
     */
    public void setSongCover(String songCover) { this.songCover = songCover; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public void setArtistId(String artistId) { this.artistId = artistId; }
    public String getArtistKey() { return artistKey; }
    public void setArtistKey(String artistKey) { this.artistKey = artistKey; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getAlbumId() { return albumId; }
    public void setAlbumId(String albumId) { this.albumId = albumId; }
    public int getFavorites() { return favorites; }
    public void setFavorites(int favorites) { this.favorites = favorites; }
    public int getPlayCount() { return playCount; }
    public void setPlayCount(int playCount) { this.playCount = playCount; }
    public void setTrackNumber(int trackNumber) { this.trackNumber = trackNumber; }
}
