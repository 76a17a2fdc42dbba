/*
 * Holds deferred computations that run when invoke is called; kind selects the computation, and
 * first and second are cast to the pair of types that computation needs. The branches cover weak
 * bindings, registry removal, blocking image loading, two ways of building field descriptors for
 * records, map merging, keyed event dispatch, canvas drawing and modal close requests. Any
 * Throwable, checked or not, leaves invoke unchanged through rethrow rather than being wrapped.
 */
package unnamed;

import android.graphics.Canvas;
import android.net.Uri;

import com.facebook.react.views.modal.ReactModalHostManager;

import expo.modules.interfaces.imageloader.ImageLoaderInterface;
import expo.modules.kotlin.records.Field;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DeferredTask implements Producer {
   /**
    * Values 0 to 7 select their own case; any other value runs the default branch.
    */
   public final int kind;
   public final Object first;
   public final Object second;

   public DeferredTask(int kind, Object first, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public final Object invoke() {
      try {
         switch (this.kind) {
            case 0: {
               ReferenceOwner owner = (ReferenceOwner)this.first;
               WeakReference reference = (WeakReference)this.second;
               return new WeakBinding(owner, reference);
            }
            case 1: {
               ClassRegistry registry = (ClassRegistry)this.first;
               Class type = (Class)this.second;
               registry.entries.remove(type);
               return Unit.INSTANCE;
            }
            case 2: {
               ImageModuleHelper helper = (ImageModuleHelper)this.first;
               Uri uri = (Uri)this.second;
               // Looks up the image loader in the app context's legacy module registry; an entry
               // that does not implement ImageLoaderInterface is treated the same as a missing
               // one.
               Object module = helper.contextProvider.getAppContext().legacyModules.registry.get(ImageLoaderInterface.class);
               if (module instanceof ImageLoaderInterface) {
                  ImageFuture future = ((ImageLoaderInterface)module).loadImageForManipulationFromURL(uri.toString());

                  try {
                     // future.get blocks the calling thread until the bitmap is ready; a failed
                     // load becomes an ImageLoadException that carries the file for the URI.
                     return future.get();
                  } catch (ExecutionException e) {
                     File file = UriFiles.toFile(uri);
                     throw new ImageLoadException(file, e);
                  }
               } else {
                  throw new MissingModuleException("Module 'ImageLoader' not found. Are you sure all modules are linked correctly?", (Throwable)null);
               }
            }
            case 3: {
               // Builds a field descriptor for every property annotated with Field.
               Object result = null;
               // Uses compile-time introspection data; if there is none, the failure is reported
               // and result stays null if report returns.
               RecordConversionBase strategy = (IntrospectableConversion)this.first;
               ConverterProvider converters = (ConverterProvider)this.second;
               TypeInfo recordType = strategy.recordType;
               IntrospectionData data = recordType.type.getIntrospection();
               if (data != null) {
                  ArrayList descriptors = new ArrayList();
                  int propertyCount = data.properties.length;

                  for(int index = 0; index < propertyCount; ++index) {
                     PropertyData property = data.properties[index];
                     AnnotationData[] annotations = property.annotations;
                     int annotationCount = annotations.length;
                     int position = 0;

                     AnnotationData fieldAnnotation;
                     // Finds the first annotation whose class is Field; a property without one
                     // gets no descriptor and is skipped.
                     while(true) {
                        if (position >= annotationCount) {
                           fieldAnnotation = null;
                           break;
                        }

                        fieldAnnotation = annotations[position];
                        if (fieldAnnotation.annotationClass.equals(Field.class)) {
                           break;
                        }

                        ++position;
                     }

                     FieldDescriptor descriptor = null;
                     if (fieldAnnotation != null) {
                        // The key argument defaults to the property name, and an empty key also
                        // falls back to it, so a property title with an empty key gets the field
                        // name title. getClass makes a null key fail immediately.
                        Object key = fieldAnnotation.arguments.getOrDefault("key", property.name);
                        key.getClass();
                        String fieldName = (String)key;
                        if (fieldName.length() == 0) {
                           fieldName = property.name;
                        }

                        int markerCount = property.annotations.length;
                        position = 0;

                        boolean required;
                        // A property is required only when one of its annotations has the class
                        // RequiredFlag; otherwise required is false.
                        while(true) {
                           if (position >= markerCount) {
                              required = false;
                              break;
                           }

                           if (property.annotations[position].annotationClass.equals(RequiredFlag.class)) {
                              required = true;
                              break;
                           }

                           ++position;
                        }

                        TypeInfo fieldType = new TypeInfo(TypeRefs.resolve(property.type), new DefaultFactory(11));
                        SetterReference setter = new SetterReference(2, property, PropertyData.class, "set", "set(Ljava/lang/Object;Ljava/lang/Object;)V", 0, 0);
                        FunctionChecks.verify(setter);
                        // Each field's converter is obtained from the provider for the field's
                        // resolved type and used in the descriptor with the setter reference.
                        TypeConverter converter = converters.obtain(fieldType);
                        descriptor = new FieldDescriptor(fieldName, fieldType, setter, converter, required);
                     }

                     if (descriptor != null) {
                        descriptors.add(descriptor);
                     }
                  }

                  result = descriptors;
               } else {
                  Failures.report("Introspectable data is required for IntrospectableRecordConversionStrategy");
               }

               return result;
            }
            case 4: {
               MapSupplier left = (MapSupplier)this.first;
               MapSupplier right = (MapSupplier)this.second;
               // Both factories are invoked on every call, left before right, and their maps are
               // combined.
               return MapOps.plus((Map)left.factory.invoke(), (Map)right.factory.invoke());
            }
            case 5: {
               ListenerRegistry registry = (ListenerRegistry)this.first;
               KeyedEvent event = (KeyedEvent)this.second;
               List listeners = null;
               // Listeners are copied into a list while the registry is locked and called after
               // the lock is released, so a listener that changes the registry does not alter the
               // list being iterated. An unknown key gives an empty list, and nothing is called.
               synchronized(registry) {
                  Map byKey = registry.listenersByKey.get(event.key);
                  if (byKey != null) {
                     Collection values = byKey.values();
                     if (values != null) {
                        listeners = CollectionOps.toList(values);
                     }
                  }

                  if (listeners == null) {
                     listeners = EmptyListHolder.instance;
                  }
               }

               Iterator iterator = listeners.iterator();

               while(iterator.hasNext()) {
                  ((Function1)iterator.next()).invoke(event);
               }

               return Unit.INSTANCE;
            }
            case 6: {
               CanvasLayer layer = (CanvasLayer)this.first;
               Canvas canvas = (Canvas)this.second;
               return CanvasLayer.draw(layer, canvas);
            }
            case 7: {
               ModalView view = (ModalView)this.first;
               ModalDialog dialog = (ModalDialog)this.second;
               RequestCloseListener listener = view.requestCloseListener;
               Unit closed;
               // Closing by back key needs a request-close listener; the handler forwards its
               // dispatcher, context and view with the dialog. Without a listener, fail is called
               // and null is returned if fail returns.
               if (listener != null) {
                  ModalCloseHandler handler = (ModalCloseHandler)listener;
                  ReactModalHostManager.dispatchRequestClose(handler.dispatcher, handler.context, handler.view, dialog);
                  closed = Unit.INSTANCE;
               } else {
                  Errors.fail("onRequestClose callback must be set if back key is expected to close the modal");
                  closed = null;
               }

               return closed;
            }
            default: {
               // Reflection-based counterpart of case 3: it maps each property annotated with
               // Field to a binding of converter, key and required flag.
               TypeInfo typeInfo = (TypeInfo)this.first;
               ConverterProvider converters = (ConverterProvider)this.second;
               ArrayList properties = PropertyFilters.properties(ClassMembers.of(typeInfo.type.getClassRef()));
               ArrayList bindings = new ArrayList();
               Iterator iterator = properties.iterator();

               while(iterator.hasNext()) {
                  PropertyRef property = (PropertyRef)iterator.next();
                  Iterator annotations = property.getAnnotations().iterator();

                  Object fieldAnnotation;
                  do {
                     if (!annotations.hasNext()) {
                        fieldAnnotation = null;
                        break;
                     }

                     fieldAnnotation = annotations.next();
                  } while(!(fieldAnnotation instanceof Field));

                  Field field = (Field)fieldAnnotation;
                  Pair pair;
                  if (field != null) {
                     TypeConverter converter = converters.obtain(TypeInfos.of(property.getReturnType()));
                     String key = field.key();
                     // Unlike case 3, a key made only of whitespace also falls back to the
                     // property name, because isBlank is checked rather than the length.
                     if (StringOps.isBlank(key)) {
                        key = null;
                     }

                     if (key == null) {
                        key = property.getName();
                     }

                     Iterator markers = property.getAnnotations().iterator();

                     Object marker;
                     do {
                        if (!markers.hasNext()) {
                           marker = null;
                           break;
                        }

                        marker = markers.next();
                     } while(!(marker instanceof RequiredFlag));

                     // required is true only if some annotation on the property is a RequiredFlag.
                     boolean required = marker != null;
                     PropertyBinding binding = new PropertyBinding(converter, key, required);
                     pair = new Pair(property, binding);
                  } else {
                     pair = null;
                  }

                  if (pair != null) {
                     bindings.add(pair);
                  }
               }

               // Properties without a Field annotation were left out, so the map holds only
               // annotated properties.
               return MapOps.toMap(bindings);
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast to T is erased, so any Throwable is thrown as it is; returning
      // RuntimeException lets callers write throw rethrow so the compiler sees the branch end.
      throw (T)thrown;
   }
}
