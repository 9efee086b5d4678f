/*
 * Adds the phone's time offset to the host's clock readings by rewriting classes as they load.
 * premain registers the transformer and reruns it on the matching classes the JVM already holds.
 * For each class that reads() accepts, transform() finds every call to System.currentTimeMillis()
 * and adds the OFFSET property's value right after it. The offset is read at each call, so setting
 * the property moves the clock at once, without reloading anything.
 */
package com.ixdetra.nursing;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

/**
 * The phone's clock, a Java agent of the host's JVM (run-app.sh and the tests): the real time plus what the host's
 * `wait` let pass (the system property {@link #OFFSET}, in ms). The app, the host, the JDK's Date and calendars and
 * joda-time read the time from it: each call of theirs to System.currentTimeMillis() gets the offset added.
 */
public class PhoneClock implements ClassFileTransformer {

    public static final String OFFSET = "nursing.clock.offset";
    /**
     * An entry ending in "/" matches a whole package prefix; every other entry must match a class
     * name exactly.
     */
    private static final String[] READERS = {"com/ixdetra/nursing/", "java/util/Date", "java/util/GregorianCalendar",
            "sun/util/locale/provider/CalendarProviderImpl", "org/joda/time/DateTimeUtils$SystemMillisProvider"};

    public static void premain(String args, Instrumentation inst) throws Exception {
        // The true allows retransformation, which the loop below needs for classes loaded before
        // the agent, such as java/util/Date.
        inst.addTransformer(new PhoneClock(), true);
        for (Class<?> c : inst.getAllLoadedClasses()) {
            if (reads(c.getName().replace('.', '/'))) {
                inst.retransformClasses(c);
            }
        }
    }

    private static boolean reads(String name) {
        for (String reader : READERS) {
            // Here && binds tighter than ||: "java/util/Date" matches only itself, while
            // "com/ixdetra/nursing/ui/X" matches the prefix.
            if (name.equals(reader) || reader.endsWith("/") && name.startsWith(reader)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || !reads(name)) {
            // A null return tells the JVM to keep the class bytes unchanged.
            return null;
        }
        try {
            ClassReader reader = new ClassReader(bytes);
            // COMPUTE_MAXS recomputes stack sizes, because the inserted code pushes a String and a
            // long on top of the long already there.
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String method, String desc, String signature, String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, method, desc, signature, exceptions)) {
                        @Override
                        public void visitMethodInsn(int opcode, String owner, String called, String type, boolean itf) {
                            // The real call is emitted first, so its millis are on the stack when
                            // the offset is added: a real 1000 with the property at "60000" gives
                            // 61000. If the property is absent or not a number, the default 0
                            // applies.
                            super.visitMethodInsn(opcode, owner, called, type, itf);
                            if (owner.equals("java/lang/System") && called.equals("currentTimeMillis")) {
                                // + Long.getLong(OFFSET, 0L)
                                super.visitLdcInsn(OFFSET);
                                super.visitInsn(Opcodes.LCONST_0);
                                super.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Long", "getLong", "(Ljava/lang/String;J)Ljava/lang/Long;", false);
                                super.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Long", "longValue", "()J", false);
                                super.visitInsn(Opcodes.LADD);
                            }
                        }
                    };
                }
            }, 0);
            return writer.toByteArray();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // If rewriting fails, the class loads unchanged with the real clock, and the stack
            // trace is printed.
            return null;
        }
    }
}
