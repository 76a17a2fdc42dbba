/*
 * Turns an argument array into the result of one sticker operation chosen by kind, working with
 * the WhatsApp stickers module and its React context. The operations cut out an image's subject
 * with an optional outline, check whether a sticker pack is whitelisted, make a tray icon,
 * compress a sticker under 100 KB, list WhatsApp packages, build the content provider authority,
 * or notify observers of its metadata. Image results are written as files to the output path, and
 * several operations return small maps.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StickerDispatcher implements Function1 {
   public final int kind;
   public final WhatsappStickersModule module;

   public StickerDispatcher(WhatsappStickersModule module, int kind) {
      this.kind = kind;
      this.module = module;
   }

   @Override
   public final Object invoke(Object value) {
      switch (this.kind) {
         case 0: {
            Object[] args = (Object[])value;
            // Dereferencing args makes a null argument array fail with NullPointerException before
            // any work starts.
            args.getClass();
            String sourceUri = (String)args[0];
            String outputPath = (String)args[1];
            int outline = ((Number)args[2]).intValue();
            ReactApplicationContext context = module.getReactContext();
            sourceUri.getClass();
            outputPath.getClass();
            Bitmap source = BitmapUtils.load(1024, context, sourceUri);
            Bitmap subject = null;

            // A failed segmentation falls back to the unmodified image.
            try {
               // The segmenter is set up to return the foreground, and the task is awaited on the
               // calling thread.
               SegmenterOptionsBuilder builder = new SegmenterOptionsBuilder();
               builder.enableForeground = true;
               SubjectSegmenter segmenter = SegmenterFactory.create(new SegmenterOptions(builder));
               try {
                  SegmentationResult segmentation = (SegmentationResult)TaskAwaiter.await(segmenter.process(InputImages.fromBitmap(source)));
                  subject = segmentation.foreground;
               } finally {
                  segmenter.close();
               }
            } catch (Exception e) {
            }

            boolean segmented;
            if (subject == null) {
               // Without a subject, the loaded image is still written as PNG and ok is false.
               BitmapUtils.writeFile(outputPath, BitmapUtils.compress(source, Bitmap.CompressFormat.PNG, 100));
               segmented = false;
            } else {
               int width = subject.getWidth();
               int height = subject.getHeight();
               int[] pixels = new int[width * height];
               subject.getPixels(pixels, 0, width, 0, 0, width, height);
               // Bounding box of the pixels whose alpha exceeds 8.
               int minX = width;
               int minY = height;
               int maxX = -1;
               int maxY = -1;

               for (int y = 0; y < height; ++y) {
                  for (int x = 0; x < width; ++x) {
                     // The unsigned shift of an ARGB pixel leaves its alpha from 0 to 255.
                     if (pixels[y * width + x] >>> 24 > 8) {
                        if (x < minX) {
                           minX = x;
                        }

                        if (x > maxX) {
                           maxX = x;
                        }

                        if (y < minY) {
                           minY = y;
                        }

                        if (y > maxY) {
                           maxY = y;
                        }
                     }
                  }
               }

               Bitmap cropped;
               // maxX stays -1 when no pixel passes, and the uncropped subject is then kept;
               // otherwise the rectangle's right and bottom edges are exclusive, hence the +1, so
               // opaque columns from 3 to 5 give a width of 3.
               if (maxX < 0) {
                  cropped = null;
               } else {
                  Rect bounds = new Rect(minX, minY, maxX + 1, maxY + 1);
                  cropped = Bitmap.createBitmap(subject, bounds.left, bounds.top, bounds.width(), bounds.height());
               }

               if (cropped != null) {
                  subject = cropped;
               }

               if (outline > 0) {
                  // The canvas gains outline pixels on every side, and the radii are outline, two
                  // thirds and one third of it: an outline of 9 gives radii 9, 6 and 3 and a
                  // canvas 18 pixels larger each way.
                  int padding = outline * 2;
                  Bitmap outlined = Bitmap.createBitmap(subject.getWidth() + padding, subject.getHeight() + padding, Bitmap.Config.ARGB_8888);
                  Canvas canvas = new Canvas(outlined);
                  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                  // SRC_IN with white turns every drawn subject pixel white while keeping its alpha.
                  paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

                  // Stamps a white silhouette at 32 angles for each radius to form the outline.
                  for (Number radius : (List<Number>)ListOps.listOf(outline, padding / 3, outline / 3)) {
                     int distance = radius.intValue();

                     for (int step = 0; step < 32; ++step) {
                        // Step times 2π over 32 spaces the stamps evenly around a full circle,
                        // centred on the subject's inset position.
                        double angle = step * 2 * Math.PI / 32.0;
                        canvas.drawBitmap(subject, outline + (float)(Math.cos(angle) * distance), outline + (float)(Math.sin(angle) * distance), paint);
                     }
                  }

                  // The subject itself is drawn last at the inset, on top of the white rings, with
                  // no filter.
                  canvas.drawBitmap(subject, outline, outline, null);
                  subject = outlined;
               }

               BitmapUtils.writeFile(outputPath, BitmapUtils.compress(subject, Bitmap.CompressFormat.PNG, 100));
               segmented = true;
            }

            return SingletonMaps.mapOf(new Pair<>("ok", segmented));
         }
         case 1: {
            Object[] args = (Object[])value;
            args.getClass();
            String identifier = (String)args[0];
            ArrayList packages = WhatsappStickersModule.findWhatsAppPackages(module);
            boolean whitelisted = false;
            if (!packages.isEmpty()) {
               Iterator iterator = packages.iterator();

               while(iterator.hasNext()) {
                  // Returns true at the first WhatsApp package reporting the identifier as
                  // whitelisted; an empty package list gives false.
                  if (WhatsappStickersModule.isStickerWhitelisted(module, (String)iterator.next(), identifier)) {
                     whitelisted = true;
                     break;
                  }
               }
            }

            return whitelisted;
         }
         case 2: {
            Object[] args = (Object[])value;
            args.getClass();
            String sourceUri = (String)args[0];
            String outputPath = (String)args[1];
            ReactApplicationContext context = module.getReactContext();
            sourceUri.getClass();
            outputPath.getClass();
            Bitmap icon = BitmapUtils.fitToSquare(96, 4, BitmapUtils.load(512, context, sourceUri));
            byte[] png = BitmapUtils.compress(icon, Bitmap.CompressFormat.PNG, 100);
            // A PNG icon larger than 51200 bytes is written as WebP at quality 80 instead; from
            // API 30 the lossy WebP format is used.
            BitmapUtils.writeFile(outputPath, png.length > 51200
                  ? BitmapUtils.compress(icon,
                  Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP,
                  80) : png);
            return Unit.INSTANCE;
         }
         case 3: {
            Object[] args = (Object[])value;
            args.getClass();
            String sourceUri = (String)args[0];
            String outputPath = (String)args[1];
            ReactApplicationContext context = module.getReactContext();
            sourceUri.getClass();
            outputPath.getClass();
            Bitmap sticker = BitmapUtils.fitToSquare(512, 16, BitmapUtils.load(1024, context, sourceUri));
            byte[] bytes = BitmapUtils.compress(sticker,
                  Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP,
                  90);

            // Lowers the quality in steps of 10 until the sticker fits in 100 KB.
            for (int quality = 90; bytes.length > 102400 && quality > 10; quality -= 10, bytes = BitmapUtils.compress(sticker,
                  Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP,
                  quality)) {
            }

            // Attempts run at qualities 90, 80 and so on down to 10, nine in all, and stop at the
            // first that fits.
            Map result = null;
            if (bytes.length <= 102400) {
               BitmapUtils.writeFile(outputPath, bytes);
               result = SingletonMaps.mapOf(new Pair<>("bytes", bytes.length));
            } else {
               // If even quality 10 is too large, nothing is written, fail is called, and null is
               // returned if fail returns.
               Errors.fail("Sticker is still over 100 KB");
            }

            return result;
         }
         case 4: {
            ((Object[])value).getClass();
            // Returns the same package list that case 1 searches.
            return WhatsappStickersModule.findWhatsAppPackages(module);
         }
         case 5: {
            ((Object[])value).getClass();
            // The provider authority is the app's package name with .stickercontentprovider
            // appended.
            return module.getReactContext().getPackageName() + ".stickercontentprovider";
         }
         default: {
            ((Object[])value).getClass();
            String authority = module.getReactContext().getPackageName() + ".stickercontentprovider";
            // Notifying on the metadata URI tells observers of that content URI that the sticker
            // metadata has changed.
            module.getReactContext().getContentResolver().notifyChange(Uri.parse("content://" + authority + "/metadata"), null);
            return Unit.INSTANCE;
         }
      }
   }
}
