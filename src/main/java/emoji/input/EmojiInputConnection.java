/*
 * Gives an EditText's input connection deletes that remove emoji whole. The constructor writes
 * EmojiCompat metadata into the EditorInfo. The two delete overrides pass the EditText's editable
 * to SurroundingTextDeleter.deleteEmojiAware and call the wrapped connection only when it returns
 * false. The helper first finds the range around a collapsed cursor, in UTF-16 units or in code
 * points. It then widens that range to the bounds of every EmojiSpan found in it and deletes the
 * result inside one batch edit.
 */
package emoji.input;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;

/**
 * Wraps an input connection so that a delete around the cursor grows to cover every EmojiSpan it
 * touches. Requests it does not handle pass through to the wrapped connection.
 */
public final class EmojiInputConnection extends InputConnectionWrapper {
    /**
     * Source of the editable the delete overrides work on; it is the same EditText passed to the
     * constructor.
     */
    public final TextView textView;
    public final SurroundingTextDeleter deleter;

    public EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        // With mutable set to false, the wrapped connection is fixed for this object's life, and
        // InputConnectionWrapper.setTarget throws.
        super(inputConnection, false);
        this.textView = editText;
        this.deleter = new SurroundingTextDeleter();
        // The extras are written only when EmojiCompat is configured and has loaded. Otherwise
        // editorInfo is left as it came.
        if (EmojiCompat.isConfigured()) {
            EmojiCompat emojiCompat = EmojiCompat.get();
            // A null editorInfo is accepted and simply gets no extras.
            if (emojiCompat.getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED && editorInfo != null) {
                // Creates the bundle so that the putBoolean below has somewhere to write.
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                // metadata version from the emoji metadata table, 0 when the entry is absent
                emojiCompat.updateEditorInfo(editorInfo);
                // Puts false under EmojiCompat's replace-all key, overriding any value
                // updateEditorInfo placed there.
                editorInfo.extras.putBoolean(EmojiCompat.EDITOR_INFO_REPLACE_ALL_KEY, false);
            }
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // getEditableText can be null, for example when the view is not editable; deleteEmojiAware
        // then returns false and the wrapped connection handles the request.
        Editable editable = this.textView.getEditableText();
        // When the helper returns true it has already deleted the text, so super is skipped;
        // calling both would delete twice.
        return SurroundingTextDeleter.deleteEmojiAware(this, editable, beforeLength, afterLength, false) ? true : super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable editable = this.textView.getEditableText();
        // Same route as the UTF-16 delete, but the lengths count code points, so a surrogate pair
        // counts as one.
        return SurroundingTextDeleter.deleteEmojiAware(this, editable, beforeLength, afterLength, true) ? true : super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    /**
     * Has no state; the wrapper passes itself as the connection, so the batch-edit calls go
     * through it to the wrapped connection.
     */
    public static final class SurroundingTextDeleter {
        /**
         * Returns true only when it deleted text itself. That needs a non-null editable and
         * connection, non-negative lengths, a collapsed cursor and at least one EmojiSpan in the
         * range. In every other case the text is not touched.
         */
        public static boolean deleteEmojiAware(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
            boolean deleted = false;
            // Null input or a negative length leaves deleted false, so the caller falls back to
            // the wrapped connection.
            if (editable != null && inputConnection != null && beforeLength >= 0 && afterLength >= 0) {
                // Selection returns -1 when the editable has no selection, which sends the request
                // to the fallback.
                int start = Selection.getSelectionStart(editable);
                int end = Selection.getSelectionEnd(editable);
                // only a collapsed cursor is handled here
                if (start != -1 && end != -1 && start == end) {
                    // Exclusive end of the range to delete; start is reused as the range's first
                    // index.
                    int deleteEnd;
                    if (inCodePoints) {
                        // walk backwards over beforeLength code points, -1 on a broken surrogate pair
                        int remainingBefore = Math.max(beforeLength, 0);
                        int textLength = editable.length();
                        backward:
                        {
                            if (start >= 0 && textLength >= start && remainingBefore >= 0) {
                                invalidBefore:
                                while (true) {
                                    boolean expectHighSurrogate = false;
                                    while (true) {
                                        if (remainingBefore == 0) {
                                            break backward;
                                        }
                                        // Running past the start of the text with count still left
                                        // clamps start to 0, unless half a pair was just read,
                                        // which makes the range invalid.
                                        if (--start < 0) {
                                            if (expectHighSurrogate) {
                                                break invalidBefore;
                                            }
                                            start = 0;
                                            break backward;
                                        }
                                        char surrogate = editable.charAt(start);
                                        if (expectHighSurrogate) {
                                            if (!Character.isHighSurrogate(surrogate)) {
                                                break invalidBefore;
                                            }
                                            remainingBefore--;
                                            break;
                                        }
                                        if (!Character.isSurrogate(surrogate)) {
                                            remainingBefore--;
                                            continue;
                                        }
                                        // A high surrogate met first while walking back is the
                                        // front half of a pair whose low half is on the cursor's
                                        // side, so the walk stops as invalid.
                                        if (Character.isHighSurrogate(surrogate)) {
                                            break invalidBefore;
                                        }
                                        expectHighSurrogate = true;
                                    }
                                }
                            }
                            // Reached only from an invalid pair or when the initial bounds check
                            // fails; -1 marks the request as not handled here.
                            start = -1;
                        }

                        // walk forwards over afterLength code points, -1 on a broken surrogate pair
                        int remainingAfter = Math.max(afterLength, 0);
                        textLength = editable.length();
                        forward:
                        {
                            // Example: text "x" followed by a surrogate pair, with end 1 and
                            // afterLength 1, reads a high surrogate at 1, then the low one at 2,
                            // and ends with deleteEnd 3.
                            if (end >= 0 && textLength >= end && remainingAfter >= 0) {
                                invalidAfter:
                                while (true) {
                                    boolean expectLowSurrogate = false;
                                    while (true) {
                                        if (remainingAfter == 0) {
                                            deleteEnd = end;
                                            break forward;
                                        }
                                        // Reaching the end of the text with count still left
                                        // clamps deleteEnd to the length, unless a high surrogate
                                        // is still waiting for its low half.
                                        if (end >= textLength) {
                                            if (expectLowSurrogate) {
                                                break invalidAfter;
                                            }
                                            deleteEnd = textLength;
                                            break forward;
                                        }
                                        char surrogate = editable.charAt(end);
                                        if (expectLowSurrogate) {
                                            if (!Character.isLowSurrogate(surrogate)) {
                                                break invalidAfter;
                                            }
                                            remainingAfter--;
                                            end++;
                                            break;
                                        }
                                        if (!Character.isSurrogate(surrogate)) {
                                            remainingAfter--;
                                            end++;
                                            continue;
                                        }
                                        // A low surrogate met first while walking forward means
                                        // the cursor sits inside a pair, so the walk stops as
                                        // invalid.
                                        if (Character.isLowSurrogate(surrogate)) {
                                            break invalidAfter;
                                        }
                                        end++;
                                        expectLowSurrogate = true;
                                    }
                                }
                            }
                            deleteEnd = -1;
                        }

                        // A broken pair on either side returns false at once, and the wrapped
                        // connection then handles the code-point request.
                        if (start == -1 || deleteEnd == -1) {
                            return false;
                        }
                    } else {
                        // In UTF-16 mode, start equals end here because the cursor is collapsed;
                        // for example start 5 with beforeLength 10 clamps to 0.
                        start = Math.max(start - beforeLength, 0);
                        deleteEnd = Math.min(end + afterLength, editable.length());
                    }

                    // With no EmojiSpan in the range, nothing is deleted here and false is
                    // returned.
                    EmojiSpan[] spans = editable.getSpans(start, deleteEnd, EmojiSpan.class);
                    if (spans != null && spans.length > 0) {
                        // Each span's bounds extend the range, so an emoji is removed whole: range
                        // 4 to 5 with a span from 2 to 5 becomes 2 to 5.
                        for (EmojiSpan span : spans) {
                            int spanStart = editable.getSpanStart(span);
                            int spanEnd = editable.getSpanEnd(span);
                            start = Math.min(spanStart, start);
                            deleteEnd = Math.max(spanEnd, deleteEnd);
                        }

                        // Keeps the widened range within the current text before deleting.
                        start = Math.max(start, 0);
                        deleteEnd = Math.min(deleteEnd, editable.length());
                        // The batch edit groups the deletion into one change for the input method.
                        inputConnection.beginBatchEdit();
                        editable.delete(start, deleteEnd);
                        inputConnection.endBatchEdit();
                        deleted = true;
                    }
                }
            }
            return deleted;
        }
    }
}
