package com.seldezo.androidstudiotemplate.util;

public class TextNormalizeUtil
{
    /**
     * 半角化: full-width ASCII letters, digits and symbols (U+FF01 to U+FF5E) and the full-width
     * space become their half-width forms; every other character is kept.
     * E.g. "ＡＢＣ＠ｅｘ．ｊｐ　０１２" becomes "ABC@ex.jp 012".
     */
    public static String toSmall(String text)
    {
        // A null text throws NullPointerException. The output has the same length as the input,
        // because each char maps to exactly one char.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if ('\uFF01' <= c && c <= '\uFF5E')
            {
                // 0xFEE0 is the distance between the two blocks: U+FF21 'Ａ' minus 0xFEE0 is U+0041
                // 'A'.
                c = (char) (c - 0xFEE0);
            }
            else if ('\u3000' == c)
            {
                c = ' ';
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
