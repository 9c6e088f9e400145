package app.listing;

import java.util.List;

/** Told of each part of a listing as it arrives. */
public interface PartialListener {
    void onPartial(List items);
}
