package com.ixvilio.kuaikan;

/**
 * Holds the callback interfaces for chapter selection and count changes.
 */
public final class ChapterCallbacks {
    public interface ChapterListener {
        void onItemSelected(int serialId);
        void onSourceSelected(String serialUrl, String siteName);
    }
    
    public interface CountListener {
        void onCountChanged(int count);
    }
}
