package com.renvivex.utils.sensitivewords;

import android.content.Context;

import com.renvivex.log.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 敏感词检查
 * <p/>
 * The word list is the asset file sensitivewords.txt: UTF-8, one word a line, empty lines and
 * lines starting with # skipped. init loads it (the Application calls it); before that no word
 * is known and every text passes.
 */
public final class SensitiveWords {
    private static final String TAG = SensitiveWords.class.getName();

    public static final String ASSET_NAME = "sensitivewords.txt";

    private static List<String> words = Collections.emptyList();

    private SensitiveWords() {
    }

    /**
     * 加载词表
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        List<String> list = new ArrayList<>();
        InputStream in = null;
        try {
            in = context.getAssets().open(ASSET_NAME);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String word = line.trim();
                if (word.length() > 0 && !word.startsWith("#")) {
                    list.add(word.toLowerCase(Locale.ROOT));
                }
            }
        } catch (IOException e) {
            L.e(TAG, "can not load " + ASSET_NAME, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    L.w(TAG, "", e);
                }
            }
        }
        words = list;
    }

    /**
     * 检查文本
     * <p/>
     * Letters are compared without case. When several words occur, the one that starts first in
     * the text is returned, the longer one on a tie.
     *
     * @param text 文本
     * @return 最先出现的敏感词(拉丁字母为小写), 没有时为null
     */
    public static String verify(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        String found = null;
        int foundAt = -1;
        for (String word : words) {
            int at = lower.indexOf(word);
            if (at < 0) {
                continue;
            }
            if (found == null || at < foundAt || (at == foundAt && word.length() > found.length())) {
                found = word;
                foundAt = at;
            }
        }
        return found;
    }
}
