/*
 * Builds a SpannableStringBuilder from a base string plus rich items located by their marker text:
 * styled text, images, GIFs, click targets and raw spans. Items get start positions either by
 * searching the base text in applyMarkers or by being appended at the end with append, and both
 * record the positions on the item itself. A plain copy, with image and sized markers removed, is
 * kept and handed to size-aware spans. build then shifts positions by any prefix, merges pending
 * click ranges and prepend items, and attaches Android spans at each recorded position. It also
 * wires image and GIF clicks to the click ranges that enclose them.
 */
package richtext;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import richtext.span.BitmapSpan;
import richtext.span.ClickableRangeSpan;
import richtext.span.GifSpan;
import richtext.span.ScaledTextSpan;
import richtext.click.ClickListener;
import richtext.click.ClickMovement;
import richtext.item.ClickItem;
import richtext.item.CustomSpanItem;
import richtext.item.GifItem;
import richtext.item.ImageItem;
import richtext.item.RichItem;
import richtext.item.StyledItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SpannableBuilder {
    /**
     * text is the string that gets spanned, markers included. plainText is the copy with some
     * markers stripped. prefix is inserted in front of text during build.
     */
    private StringBuilder text;
    private StringBuilder plainText;
    private StringBuilder prefix;
    private List<RichItem> spans;
    private List<RichItem> prependSpans;
    /**
     * Click ranges keyed by their ClickItem. pendingRanges are merged into ranges in build only
     * after the prefix shift, so their starts are never shifted.
     */
    private Map<ClickItem, SpanRange> pendingRanges;
    private Map<ClickItem, SpanRange> ranges;

    /**
     * A click range given as a start offset and a length. A span fits in it if the span starts at
     * or after start and ends at or before start + length.
     */
    static class SpanRange {
        int start;
        int length;
    }


    public SpannableBuilder(String text) {

        pendingRanges = new HashMap<>();
        ranges = new HashMap<>();

        // Called with no items, so plainText starts as a copy of the text.
        init(text);


    }

    /**
     * Resets the builders and item lists but not the range maps. Null or empty text leaves
     * everything empty and skips marker matching.
     */
    private void init(String text, RichItem... spans) {
        this.text = new StringBuilder(TextUtils.isEmpty(text) ? "" : text);
        this.prefix = new StringBuilder("");
        this.plainText = new StringBuilder("");
        this.spans = new ArrayList<>();
        this.prependSpans = new ArrayList<>();
        if (TextUtils.isEmpty(text)) return;
        if (spans != null && spans.length > 0) applyMarkers(false, 0, text, spans);
        else this.plainText.append(text);
    }

    /**
     * Each item's marker is matched according to its match mode, and the found offsets, shifted by
     * startIndex, are stored on the item. An item whose marker is empty or absent keeps whatever
     * positions it already had. Every given item is added to a span list, whether it matched or
     * not.
     */
    private void applyMarkers(boolean prepend, int startIndex, String text, RichItem... spans) {
        String plainText = text;

        Map<String, Boolean> options = new HashMap<>();

        for (RichItem span : spans) {
            final String marker = span.getText();

            if (TextUtils.isEmpty(marker)) continue;
            if (!text.contains(marker)) continue;
            final int markerLen = marker.length();
            int[] positions = null;
            switch (span.getMatchMode()) {
                case RichItem.MATCH_ALL:
                    // every occurrence
                    int startPos = text.indexOf(marker);
                    List<Integer> startPositions = new ArrayList<>();
                    startPositions.add(startPos);
                    // Searching resumes after the match, so occurrences never overlap. For
                    // example, marker "aa" gives 0 and 2 in "aaaa", but only 0 in "aaa".
                    startPos += markerLen;
                    boolean search = true;
                    while (search) {
                        int index = text.indexOf(marker, startPos);
                        if (index != -1) {
                            startPositions.add(index);
                            startPos = index + markerLen;
                            continue;
                        }
                        search = false;
                    }
                    positions = new int[startPositions.size()];
                    for (int i = 0; i < startPositions.size(); i++) {
                        positions[i] = startIndex + startPositions.get(i);
                    }
                    break;
                case RichItem.MATCH_FIRST:
                    // first occurrence
                    positions = new int[]{
                            startIndex + text.indexOf(marker)
                    };
                    break;
                case RichItem.MATCH_LAST:
                    // last occurrence
                    positions = new int[]{
                            startIndex + text.lastIndexOf(marker)
                    };
                    break;
            }

            // An unknown match mode leaves positions null, so the item's previously stored
            // positions are used.
            if (positions != null) span.setStartPositions(positions);

            positions = span.getStartPositions();

            if (positions == null || positions.length == 0) continue;


            // Only sized styled text, images and GIFs have their marker stripped from the plain
            // copy; other markers stay. The flag records whether there were several matches.
            if (span instanceof StyledItem) {
                final StyledItem customSpan = (StyledItem) span;
                final float textSize = customSpan.getTextSize();

                if (textSize > 0) {
                    if (positions.length > 1) {
                        options.put(marker, true);
                    } else {
                        options.put(marker, false);
                    }
                }
            } else if (span instanceof ImageItem
                    || span instanceof GifItem) {
                if (positions.length > 1) {
                    options.put(marker, true);
                } else {
                    options.put(marker, false);
                }
            }
        }

        // Both branches remove every occurrence of the marker, because String.replace also
        // replaces all matches literally.
        if (!options.isEmpty()) {
            for (Map.Entry<String, Boolean> option : options.entrySet()) {
                if (option.getValue()) {
                    plainText = plainText.replaceAll(Pattern.quote(option.getKey()), "");
                }
                else {

                    plainText = plainText.replace(option.getKey(), "");
                }
            }
        }

        // Prepended items go to a separate list and join spans only in build, after the prefix
        // shift.
        if (prepend) {
            this.plainText.insert(0, plainText);
            this.prependSpans.addAll(Arrays.asList(spans));
        } else {

            this.plainText.append(plainText);
            this.spans.addAll(Arrays.asList(spans));
        }
    }

    /**
     * Places the marker at the current end of text and records that offset as its only position,
     * so after "Hi " a marker "X" gets position 3. plainText is not extended. Null items and empty
     * markers are ignored.
     */
    public SpannableBuilder append(RichItem span) {
        if (span == null) return this;
        final String marker = span.getText();
        if (TextUtils.isEmpty(marker)) return this;
        final int start = this.text.length();
        span.setStartPositions(new int[]{
                start
        });
        this.text.append(marker);
        this.spans.add(span);

        return this;
    }

    /**
     * build changes the builder's state: each call inserts the prefix again, shifts positions
     * again and adds the prepend items to spans again.
     */
    public SpannableStringBuilder build() {
        // handle prefix
        if (prefix.length() > 0) {
            text.insert(0, prefix);
            if (!spans.isEmpty()) {
                for (RichItem span : spans) {
                    int[] positions = span.getStartPositions();
                    if (positions == null || positions.length == 0) continue;
                    for (int i = 0; i < positions.length; i++) {
                        // A prefix of length 4 moves position 0 to 4, so the position still points
                        // at the marker.
                        positions[i] += prefix.length();
                    }
                }
            }
            if (!ranges.isEmpty()) {
                for (Map.Entry<ClickItem, SpanRange> rangeEntry : ranges.entrySet()) {
                    rangeEntry.getValue().start += prefix.length();
                }
            }
        }

        //handle ranges
        if (!pendingRanges.isEmpty()) {
            ranges.putAll(pendingRanges);
        }
        // handle prepend spans
        if (!prependSpans.isEmpty()) {
            // Prepend items are added after the shift, so their positions are used unshifted.
            spans.addAll(prependSpans);
        }

        // Returns null, not an empty builder, when there is no text at all.
        if (text.length() == 0) return null;
        if (spans.isEmpty()) return new SpannableStringBuilder(text.toString());

        // When no plain copy was built separately, size-aware spans measure against the full text,
        // markers included.
        if (plainText.length() == 0) plainText.append(text);

        final String plainText = this.plainText.toString();

        final SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        boolean movementSet = false;

        for (RichItem span : spans) {
            final String marker = span.getText();
            final int[] positions = span.getStartPositions();

            if (TextUtils.isEmpty(marker) ||
                    (positions == null || positions.length == 0)) continue;
            final int markerLen = marker.length();


            if (span instanceof StyledItem) {
                final StyledItem customSpan = (StyledItem) span;
                // A click item on a styled item inherits the styled item's text and background
                // colors wherever its own color is 0.
                final ClickItem clickSpan = customSpan.getClickItem();
                if (clickSpan != null) {
                    // handle click
                    if (clickSpan.getTextColor() == 0)
                        clickSpan.setTextColor(customSpan.getTextColor());
                    if (clickSpan.getBackgroundColor() == 0)
                        clickSpan.setBackgroundColor(customSpan.getBackgroundColor());
                }
                for (int start : positions) {
                    if (customSpan.getTextColor() != 0) {

                        spannable.setSpan(new ForegroundColorSpan(customSpan.getTextColor()), start, start + markerLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The background is drawn as a span only when there is no click item;
                    // otherwise the color goes only to the click item.
                    if (customSpan.getBackgroundColor() != 0 && clickSpan == null) {
                        spannable.setSpan(new BackgroundColorSpan(customSpan.getBackgroundColor()), start, start + markerLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (customSpan.isUnderline()) {
                        spannable.setSpan(new UnderlineSpan(), start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (customSpan.isStrikethrough()) {
                        spannable.setSpan(new StrikethroughSpan(), start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (customSpan.isBold()) {
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (customSpan.getTextSize() > 0)
                    {
                        TextView container = customSpan.getTextView();
                        int sizingMode = customSpan.getSizingMode();
                        // mode 3 keeps the plain absolute size
                        if (sizingMode == StyledItem.SIZE_ABSOLUTE || container== null)
                        {
                            // The size is given in dip because the second argument is true; a size
                            // of 17.6 rounds to 18.
                            spannable.setSpan(new AbsoluteSizeSpan(Math.round(customSpan.getTextSize()), true), start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else
                        {
                            spannable.setSpan(new ScaledTextSpan(plainText, customSpan.getText(), Math.round(customSpan.getTextSize()), container, sizingMode), start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }


                    if (clickSpan != null) {
                        // Only the first click item's text view gets ClickMovement in a build. The
                        // flag is set even when that container is null, so later items never
                        // install it.
                        if (!movementSet) {
                            final TextView container = clickSpan.getTextView();
                            if (container != null) {
                                container.setMovementMethod(ClickMovement.getInstance());
                            }
                            movementSet = true;
                        }

                        spannable.setSpan(new ClickableRangeSpan(clickSpan), start, start + markerLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (span instanceof ImageItem) {
                final ImageItem customSpan = (ImageItem) span;
                final Bitmap bitmap = customSpan.getBitmap();
                final int width = customSpan.getWidth();
                final int height = customSpan.getHeight();

                // The bitmap must be non-null when both target sizes are positive. It is scaled
                // only when the target is smaller in both dimensions. A 200x100 bitmap with target
                // 100x50 becomes a 100x50 thumbnail, but with target 300x50 it is kept as is.
                if (width > 0 && height > 0) {

                    int bw = bitmap.getWidth();
                    int bh = bitmap.getHeight();

                    if (width >= bw || height >= bh) {
                        // the current image is the largest - don't scale it.
                    } else {
                        final Bitmap scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                        if (scaledBitmap != null) {
                            // The original bitmap is recycled once a thumbnail replaces it, so it
                            // must not be drawn anywhere afterwards.
                            bitmap.recycle();
                            customSpan.setBitmap(scaledBitmap);
                        }
                    }
                }

                for (int start : positions) {
                    // A fresh span is made for each occurrence. Clickable ones are also registered
                    // as listeners on the click range that encloses them.
                    BitmapSpan bitmapSpan = new BitmapSpan(plainText, customSpan);
                    spannable.setSpan(bitmapSpan, start, start + markerLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (customSpan.isClickable()) {
                        attachClickRange(start, start + markerLen, bitmapSpan);
                    }
                }

            } else if (span instanceof GifItem) {
                final GifItem customSpan = (GifItem) span;

                for (int start : positions) {
                    GifSpan gifSpan = new GifSpan(plainText, customSpan);
                    spannable.setSpan(gifSpan, start, start + markerLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (customSpan.isClickable()) {
                        attachClickRange(start, start + markerLen, gifSpan);
                    }
                }
            } else if (span instanceof ClickItem) {
                final ClickItem customSpan = (ClickItem) span;
                if (!movementSet) {
                    final TextView container = customSpan.getTextView();
                    if (container != null) {
                        container.setMovementMethod(ClickMovement.getInstance());
                    }
                    movementSet = true;
                }

                // Click items and custom spans use only their first position.
                final int start = positions[0];
                spannable.setSpan(new ClickableRangeSpan(customSpan), start, start + markerLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span instanceof CustomSpanItem) {
                final CustomSpanItem customSpan = (CustomSpanItem) span;
                final int start = positions[0];
                // Custom spans keep their own span flags, and the same span object is set only
                // once.
                spannable.setSpan(customSpan.getSpan(), start, start + markerLen, customSpan.getFlags());
            }
        }

        return spannable;
    }

    /**
     * Adds the listener to the first range found that fully contains the given span; when ranges
     * overlap, HashMap iteration order decides which one. A listener list is created on the click
     * item if it has none.
     */
    private void attachClickRange(int spanStart, int spanEnd, ClickListener clickListener) {
        if (ranges.isEmpty()) return;
        for (Map.Entry<ClickItem, SpanRange> rangeEntry : ranges.entrySet()) {
            final SpanRange range = rangeEntry.getValue();
            final int start = range.start;
            final int end = start + range.length;
            if (spanStart >= start && spanEnd <= end) {
                final ClickItem clickSpan = rangeEntry.getKey();
                List<ClickListener> listeners = clickSpan.getClickListeners();
                if(listeners == null) {
                    listeners = new ArrayList<>();
                    clickSpan.setClickListeners(listeners);
                }
                listeners.add(clickListener);
                break;
            }
        }
    }

}
