// Stand-in for Google Play services' vision TextRecognizer: it hands each frame's grey image to
// Debian's tesseract command (package tesseract-ocr) and returns a TextBlock for each block of
// text that tesseract finds.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class TextRecognizer extends Detector<TextBlock> {

    @Override
    public SparseArray<TextBlock> detect(byte[] grey, int width, int height) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        try {
            Process tesseract = new ProcessBuilder("tesseract", "stdin", "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = tesseract.getOutputStream()) {
                // A binary PGM image: the grey plane, one byte a pixel.
                in.write(("P5 " + width + " " + height + " 255\n").getBytes(StandardCharsets.US_ASCII));
                in.write(grey, 0, width * height);
            }
            ByteArrayOutputStream tsv = new ByteArrayOutputStream();
            try (InputStream out = tesseract.getInputStream()) {
                out.transferTo(tsv);
            }
            tesseract.waitFor();
            // Rows: level page block paragraph line word left top width height conf text; level 5
            // is a word.
            Map<Integer, StringBuilder> text = new LinkedHashMap<>();
            String lastLine = null;
            for (String row : tsv.toString(StandardCharsets.UTF_8).split("\n")) {
                String[] col = row.split("\t");
                String word = col.length < 12 ? "" : col[11].trim();
                if (!col[0].equals("5") || word.isEmpty()) {
                    continue;
                }
                int block = Integer.parseInt(col[2]);
                String line = col[2] + "." + col[3] + "." + col[4];
                StringBuilder b = text.get(block);
                if (b == null) {
                    text.put(block, new StringBuilder(word));
                } else {
                    b.append(line.equals(lastLine) ? " " : "\n").append(word);
                }
                lastLine = line;
            }
            for (Map.Entry<Integer, StringBuilder> e : text.entrySet()) {
                blocks.put(e.getKey(), new TextBlock(e.getValue().toString()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("tesseract failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
