/*
 * Carries only the adapter position; the receiver maps it to a photo.
 */
package com.rensalia.dollwallpaper;

/**
 * Receives the adapter position of a tapped photo.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
