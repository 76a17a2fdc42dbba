/*
 * Implements a two-argument suspend lambda whose kind field picks one of three bodies: closing a
 * captured source, draining a captured byte source, or copying a splash duration into shared
 * SplashState. invoke builds a fresh instance through create, bound to the given continuation, and
 * runs invokeSuspend on it with Unit. Each call therefore starts from a new object that carries
 * the same kind and captured value.
 */
package unnamed;

import expo.modules.splashscreen.SplashScreenOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SplashCoroutine extends SuspendBlock implements Function2 {
   public final int kind;
   public final Object captured;

   public SplashCoroutine(int kind, ContinuationRef continuation, Object captured) {
      // The 2 passed to the superclass is the lambda's arity, matching Function2.
      super(2, continuation);
      this.kind = kind;
      this.captured = captured;
   }

   @Override
   public final ContinuationRef create(Object value, ContinuationRef continuation) {
      // Each copy keeps kind and captured, casting captured to the type that kind expects, so a
      // captured value of the wrong type fails here with ClassCastException.
      switch (this.kind) {
         case 0:
            return new SplashCoroutine(0, continuation, (CloseableSource)this.captured);
         case 1:
            return new SplashCoroutine(1, continuation, (ByteSource)this.captured);
         default:
            return new SplashCoroutine(2, continuation, (SplashScreenOptions)this.captured);
      }
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      switch (this.kind) {
         case 0:
            return ((SplashCoroutine)create((CoroutineScopeRef)scope, (ContinuationRef)continuation)).invokeSuspend(Unit.INSTANCE);
         case 1:
            return ((SplashCoroutine)this.create((CoroutineScopeRef)scope, (ContinuationRef)continuation)).invokeSuspend(Unit.INSTANCE);
         default:
            return ((SplashCoroutine)create((CoroutineScopeRef)scope, (ContinuationRef)continuation)).invokeSuspend(Unit.INSTANCE);
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      switch (this.kind) {
         case 0:
            // Every kind checks the resumed result with throwOnFailure before doing any work.
            ResultChecks.throwOnFailure(result);
            ((CloseableSource)this.captured).close();
            return Unit.INSTANCE;
         case 1:
            ResultChecks.throwOnFailure(result);
            ByteSource source = (ByteSource)this.captured;
            // Kind 1 returns null when the source reports exhausted; otherwise it returns the
            // buffer's bytes, read for the buffer's full size.
            boolean exhausted = source.isExhausted();
            Object bytes = null;
            if (!exhausted) {
               ByteStore buffer = source.getBuffer();
               bytes = buffer.readBytes(buffer.size);
            }

            return bytes;
         default:
            ResultChecks.throwOnFailure(result);
            SplashScreenOptions options = (SplashScreenOptions)this.captured;
            SplashState.duration = options.getDuration();
            return Unit.INSTANCE;
      }
   }
}
