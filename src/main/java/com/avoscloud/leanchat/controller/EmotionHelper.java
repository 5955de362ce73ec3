package com.avoscloud.leanchat.controller;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The emoji offered in the chat's emotion panel, one list per page.
 */
public class EmotionHelper {
    public static final List<List<String>> emojiGroups = Collections.unmodifiableList(Arrays.asList(
            Arrays.asList("😀", "😁", "😂", "😃", "😄", "😅", "😆",
                    "😉", "😊", "😋", "😎", "😍", "😘", "😗",
                    "🙂", "🤗", "🤔", "😐", "😑", "😶", "🙄"),
            Arrays.asList("😏", "😣", "😥", "😮", "😯", "😪", "😫",
                    "😴", "😌", "😛", "😜", "😝", "😒", "😓",
                    "😔", "😕", "🙃", "😲", "😷", "😭", "😱"),
            Arrays.asList("👍", "👎", "👌", "✌", "👏", "🙏", "💪",
                    "👋", "🤝", "❤", "💔", "🌹", "🎉", "🔥",
                    "⭐", "☕", "🍺", "🎁", "💼", "📅", "📞")));
}
