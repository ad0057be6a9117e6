package com.ixvilio.kuaikan;

/**
 * Holds the callback interfaces for chapter selection and shelf actions.
 */
public final class ChapterCallbacks {
    public interface ChapterListener {
        void onItemSelected(int serialId);
        void onSourceSelected(String serialUrl, String siteName);
    }
    
    public interface CountListener {
        void onShelfAction(int action);
    }
}
