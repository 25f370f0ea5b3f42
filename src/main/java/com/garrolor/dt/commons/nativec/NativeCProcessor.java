/*
 * Generates one C source file per top-level class holding @NativeC native methods, wrapping the C
 * lines given in the annotations in JNI glue code. process gathers those classes, and processClass
 * writes for each one the class-level lines, a JNI_OnLoad that caches field, class and constructor
 * handles, one exported function per annotated native method, and a JNI_OnUnload. Each Java
 * parameter or return type is mapped to a TypeProcessor, cached in processors, whose hooks print
 * the C declarations, conversions, cleanup and return for that type. Types marked @NativeCType
 * travel as objects carrying the long pointer field of AbstractNativeCObject, and String travels
 * as jstring converted to UTF chars.
 */
package com.garrolor.dt.commons.nativec;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.Name;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.NoType;
import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

@SupportedSourceVersion(SourceVersion.RELEASE_6)
@SupportedAnnotationTypes({
        "com.garrolor.dt.commons.nativec.NativeC",
        "com.garrolor.dt.commons.nativec.NativeCType" })
public class NativeCProcessor extends AbstractProcessor {
    
    // Strategy for one Java type in a generated JNI function: cArgType is the C type in the
    // signature, cVarName the name of the raw JNI parameter, and each print hook writes one
    // fragment at a fixed point of the output.
    private interface TypeProcessor {
        String cArgType();
        String cVarName(Name name);
        
        /**
         * printStatic goes before JNI_OnLoad, and printOnload and printUnload go inside JNI_OnLoad
         * and JNI_OnUnload; these three hooks are only called for method return types.
         */
        void printOnload(PrintWriter writer);
        void printUnload(PrintWriter writer);
        /**
         * Per method, processMethod calls printCast for each parameter, printLocal for the return
         * type, then copies the annotation lines, then calls printRelease for each parameter and
         * finally printReturn.
         */
        void printCast(PrintWriter writer, Name name);
        void printLocal(PrintWriter writer);
        void printRelease(PrintWriter writer, Name name);
        void printReturn(PrintWriter writer);
        void printStatic(PrintWriter writer);
    }
    
    // Fallback for types without a mapping: both names are empty, so such a parameter prints as a
    // bare comma in the signature and no conversion code is emitted.
    private class UnsupportedTypeProcessor extends AbstractTypeProcessor<TypeMirror> {
        protected UnsupportedTypeProcessor(TypeMirror mirror) {
        }

        @Override
        public String cArgType() {
            return "";
        }

        @Override
        public String cVarName(Name name) {
            return "";
        }

    }
    
    // Return mapping for void: the C function is declared void, and because no hook is overridden
    // the body gets neither a result local nor a return statement.
    private class VoidTypeProcessor extends AbstractTypeProcessor<NoType> {
        
        protected VoidTypeProcessor(NoType mirror) {
        }

        @Override
        public String cArgType() {
            return "void";
        }

        @Override
        public String cVarName(Name name) {
            return "";
        }

    }
    
    // No-op defaults for every print hook, so a subclass overrides only the fragments its type
    // needs.
    private abstract class AbstractTypeProcessor<T extends TypeMirror> implements TypeProcessor {
        @Override
        public void printOnload(PrintWriter writer) {
        }

        @Override
        public void printUnload(PrintWriter writer) {
        }

        @Override
        public void printCast(PrintWriter writer, Name name) {
        }

        @Override
        public void printLocal(PrintWriter writer) {
        }

        @Override
        public void printRelease(PrintWriter writer, Name name) {
        }

        @Override
        public void printReturn(PrintWriter writer) {
        }

        @Override
        public void printStatic(PrintWriter writer) {}

    }
    
    // Maps a Java primitive to the JNI typedef of the same name with a j prefix; values pass
    // through unchanged, so the parameter keeps its Java name and needs no cast or release.
    private class PrimitivTypeProcessor extends AbstractTypeProcessor<PrimitiveType> {
    
        private final String cType;

        protected PrimitivTypeProcessor(PrimitiveType type) {
            // Built from the mirror's text: int gives "jint", boolean gives "jboolean", double
            // gives "jdouble".
            cType="j"+type.toString();
        }

        @Override
        public String cArgType() {
            return cType;
        }

        @Override
        public String cVarName(Name name) {
            return name.toString();
        }

        @Override
        public void printLocal(PrintWriter writer) {
            // Declared before the annotation's C lines so they can assign it; printReturn returns
            // it unchanged.
            writer.printf("   %s result;\n", cType);
        }
        
        @Override
        public void printReturn(PrintWriter writer) {
            writer.printf("   return result;\n");
        }

    }
    
    // Maps a @NativeCType class extending AbstractNativeCObject: arguments arrive as jobject and
    // are unwrapped to the annotation's C type through the long pointer field, and results are
    // wrapped in a new instance through its (long) constructor.
    private class NativeCTypeProcessor extends AbstractTypeProcessor<DeclaredType> {
        
        protected NativeCTypeProcessor(DeclaredType type, NativeCType cType) {
            // Identifier used in generated static names, e.g. type a.b.Handle gives
            // native_class_a_b_Handle and native_methodID_a_b_Handle.
            varName = type.toString().replaceAll("\\.", "_");
            // JNI class name built from the binary name, so nested types keep their '$':
            // a.b.Outer$Handle becomes "a/b/Outer$Handle", the form FindClass takes.
            className = processingEnv.getElementUtils().getBinaryName((TypeElement) type.asElement()).toString().replaceAll("\\.", "/");
            // C type text taken verbatim from @NativeCType and written for locals and casts.
            this.cType=cType.value();
        }
        
        private final String className;
        private final String varName;
        private final String cType;

        @Override
        public String cArgType() {
            return "jobject"; 
        }

        @Override
        public String cVarName(Name name) {
            // The JNI parameter gets an underscore prefix so the plain Java name is free for the
            // converted C local that the annotation lines use.
            return "_"+name;
        }

        @Override
        public void printCast(PrintWriter writer, Name name) {
            // For parameter h with C type foo* this prints "foo* h = native_cast(foo*,_h);", which
            // reads _h's pointer field as foo*, or gives NULL when _h is null.
            writer.printf("   %s %s = native_cast(%s,%s);\n", cType, name, cType, cVarName(name) );
        }

        @Override
        public void printLocal(PrintWriter writer) {
            writer.printf("   %s result;\n", cType);
        }

        @Override
        public void printOnload(PrintWriter writer) {
            // Runs once in JNI_OnLoad: the local class reference from FindClass is promoted to a
            // global reference so it stays valid in later calls, and the (long) constructor ID is
            // cached for native_new.
            writer.printf("   native_class_%s = (*env)->FindClass(env,\"%s\");\n", varName, className);
            writer.printf("   native_class_%s = (*env)->NewGlobalRef(env, native_class_%s);\n", varName, varName);
            writer.printf("   native_methodID_%s = (*env)->GetMethodID(env, native_class_%s, \"<init>\", \"(J)V\");\n", varName, varName);
        }

        @Override
        public void printUnload(PrintWriter writer) {
            // Frees the global class reference taken in printOnload.
            writer.printf("   (*env)->DeleteGlobalRef(env, native_class_%s);\n", varName, varName);
        }
        
        @Override
        public void printRelease(PrintWriter writer, Name name) {
        }
        
        @Override
        public void printReturn(PrintWriter writer) {
            // Builds a new Java object around result with the cached class and constructor;
            // native_new gives NULL when result is zero.
            writer.printf("   return native_new(native_class_%s,native_methodID_%s,result);\n", varName, varName);
        }
        
        @Override
        public void printStatic(PrintWriter writer) {
            // File-scope handles filled by JNI_OnLoad and read by every function that returns this
            // type.
            writer.printf("static jclass native_class_%s;\n", varName);
            writer.printf("static jmethodID native_methodID_%s;\n", varName);
        }
        
    }
    
    // Maps java.lang.String: the jstring argument becomes a C string for the annotation lines and
    // is released afterwards, and a C string result becomes a new jstring.
    private class StringTypeProcessor extends AbstractTypeProcessor<DeclaredType> {
        
        public StringTypeProcessor(DeclaredType type) {
        }

        @Override
        public String cArgType() {
            return "jstring";
        }

        @Override
        public String cVarName(Name name) {
            return "_"+name;
        }

        @Override
        public void printCast(PrintWriter writer, Name name) {
            // For parameter s this prints "const char* s =
            // _s?(*env)->GetStringUTFChars(env,_s,NULL):NULL;", so a null Java string gives a NULL
            // pointer instead of a JNI call on null.
            writer.printf("   const char* %s = %s?(*env)->GetStringUTFChars(env,%s,NULL):NULL;\n", name, cVarName(name), cVarName(name) );
        }
        
        @Override
        public void printLocal(PrintWriter writer) {
            writer.printf("   const char* result;\n");
        }
        
        @Override
        public void printRelease(PrintWriter writer, Name name) {
            // Guarded the same way, so only chars actually obtained in printCast are handed back;
            // it runs after the annotation lines, which may use the chars until then.
            writer.printf("   if( %s ) (*env)->ReleaseStringUTFChars(env, %s, %s);\n", cVarName(name), cVarName(name), name );
        }
        
        @Override
        public void printReturn(PrintWriter writer) {
            // NewStringUTF copies the C string into a new Java String; a NULL result maps to a
            // null Java String.
            writer.printf("   return result?(*env)->NewStringUTF(env,result):NULL;\n" );
        }
    }
    
    // Processor cache keyed by TypeMirror that lives across rounds; initTypes seeds the String
    // entry, since createTypeProcessor has no String case.
    private final Map<TypeMirror, TypeProcessor> processors=new HashMap<>();

    @Override
    public final boolean process( final Set<? extends TypeElement> annotations,
                                  final RoundEnvironment roundEnv ) {
        // Runs every round, refreshing the AbstractNativeCObject type used for subtype checks and
        // reseeding the String processor.
        initTypes();
        // A set, so a class with several annotated members is processed once per round.
        final Set<TypeElement> nativeCObjectElements=new HashSet<>();
        for( final Element element : roundEnv.getElementsAnnotatedWith( NativeC.class ) ){
            final TypeElement topLevel = getTopLevelClass( element );
            // getTopLevelClass returns null, after reporting an error, when the outermost type is
            // not a class; such elements are skipped.
            if( topLevel != null ){
                nativeCObjectElements.add( topLevel );
            }
        }
        for( final TypeElement e : nativeCObjectElements ){
            processClass( e );
        }
        // Returning true claims the supported annotations, so later processors are not asked to
        // handle them.
        return true;
    }

    /** Create the processor handling the given type; unsupported types get an empty one. */
    private TypeProcessor createTypeProcessor( Element parent, TypeMirror type ) {
        // Arrays and unlisted kinds are reported; a declared type is mapped only if it has
        // @NativeCType and extends AbstractNativeCObject, and every other declared type falls
        // through to the empty processor.
        switch( type.getKind() ){
            case ARRAY:
                error(parent, "Type %s (%s) is not supported!", type, type.getKind());
                break;
            case BOOLEAN:
            case BYTE:
            case SHORT:
            case INT:
            case LONG:
            case CHAR:
            case FLOAT:
            case DOUBLE:
                return new PrimitivTypeProcessor((PrimitiveType) type);
            case VOID:
                return new VoidTypeProcessor( (NoType) type);
            case DECLARED:
                final Element e=((DeclaredType) type).asElement();
                final NativeCType annotation = e.getAnnotation(NativeCType.class);
                if( annotation != null ){
                    if( isAbstractNativeObject( parent, type ) ){
                        return new NativeCTypeProcessor((DeclaredType) type, annotation);
                    }else{
                        // isAbstractNativeObject has already reported the mismatch; the break
                        // leaves the switch, so the default message is not added.
                        break;
                    }
                } else {
                    // A declared type without @NativeCType leaves here with no error message.
                    break;
                }
            default:
                error(parent, "Type %s (%s) is not supported!", type, type.getKind());
                break;
        }
        return new UnsupportedTypeProcessor(type);
    }
    private void error(Element element, String str, Object... args) {
        final Messager messager = processingEnv.getMessager();
        // Attaching the element lets the compiler point at the offending source; an ERROR
        // diagnostic makes the compilation fail.
        messager.printMessage(Diagnostic.Kind.ERROR, String.format(str,args),element);
    }
    
    /** Create C name the method destined for JNIEnv */
    private String getCMethodName(Element root) {
        // For method foo in class a.b.Outer.Inner the result is "Java_a_b_Outer_00024Inner_foo".
        String result="";
        
        PackageElement packageRoot = processingEnv.getElementUtils().getPackageOf(root);
        
        // Walks from the method out to its package, prepending each name: the method and the
        // top-level class get "_", while a class nested in another type gets "_00024", the JNI
        // encoding of '$'.
        for( Element element=root; element!=packageRoot; element=element.getEnclosingElement() ){
            result = (element.getKind()!=ElementKind.METHOD && element.getEnclosingElement()!=packageRoot ? "_00024" : "_")+element.getSimpleName()+result;
        }
        
        // After the "Java_" prefix the package's dots become underscores, matching the JNI symbol
        // layout.
        StringBuilder builder=new StringBuilder("Java_").append(packageRoot.getQualifiedName().toString().replaceAll("\\.", "_")).append(result);
        
        return builder.toString();
    }
    
    // Depth-first over the class and everything it encloses, so annotated methods of nested
    // classes land in the same C file; the list is filled in place and returned.
    private List<ExecutableElement> getJniMethods( Element element, List<ExecutableElement> jniElements ){
        if( element.getKind() == ElementKind.METHOD && element.getAnnotation( NativeC.class) != null ){
            if( element.getModifiers().contains(Modifier.NATIVE) ){
                jniElements.add((ExecutableElement) element);
            }else{
                // Non-native annotated methods are reported and left out, so they get no C
                // function.
                error(element, "Element %s is not native, but annotated with %s", element, NativeC.class);
            }
        }
        for (Element subElement : element.getEnclosedElements() ){
            getJniMethods( subElement, jniElements );
        }
        return jniElements;
    }
    
    // Checks the cache first, so an error from createTypeProcessor is reported only by the first
    // call that meets a given mirror key.
    private TypeProcessor getProcessor(Element errorParent, TypeMirror mirror) {
        TypeProcessor result = processors.get(mirror); 
        if( result==null){
            result   = createTypeProcessor(errorParent, mirror);
            processors.put(mirror, result);
        }
        return result;
    }
    
    /**
     * Get the distinct return types of native JNI methods
     * @param jniMethod the native methods
     * @return a set of distinct return types
     */
    private Set<TypeMirror> getReturnTypes( List<ExecutableElement> jniMethod ) {
        // Lets statics, onload and unload code be written once per return type rather than once
        // per method.
        Set<TypeMirror> set=new HashSet<TypeMirror>();
        for( ExecutableElement e : jniMethod ){
            set.add( e.getReturnType() );
        }
        return set;
    }
    
    private TypeElement getTopLevelClass(Element element) {
        TypeElement result    = null;
        PackageElement packageRoot = processingEnv.getElementUtils().getPackageOf(element);
        
        Element       topLevel = element;
        // Stops at the package, leaving topLevel on the outermost type; for a method in
        // a.b.Outer.Inner that is Outer.
        for( Element  current  = element; current!=packageRoot; current=current.getEnclosingElement() ){
            topLevel = current;
        }
        
        // Only ElementKind.CLASS passes, so an interface, enum or annotation type at top level is
        // reported.
        if( topLevel.getKind() == ElementKind.CLASS ){
            result=(TypeElement)topLevel;
        }else{
            error(element, "Element %s is not enclosed by a class", element );
        }
        return result;
    }
    
    private void initTypes() {
        // Resolved by canonical name from the compiler's element table, so AbstractNativeCObject
        // must be visible to the compilation.
        abstractNativeCObjectType  = (DeclaredType) processingEnv.getElementUtils().getTypeElement(AbstractNativeCObject.class.getCanonicalName() ).asType();
        DeclaredType stringType = (DeclaredType) processingEnv.getElementUtils().getTypeElement(String.class.getCanonicalName() ).asType();
        processors.put(stringType, new StringTypeProcessor(stringType));
    }
    
    private DeclaredType abstractNativeCObjectType; 
    
    /**
     * Verify that the declared type is subclass of the NativeCObjectType;
     * @param errorParent element the error is reported on
     * @param declaredType type to check
     * @return true if the type inherits from AbstractNativeCObject
     */
    private boolean isAbstractNativeObject( Element errorParent, TypeMirror declaredType ){
        // isSubtype also accepts AbstractNativeCObject itself, not only its subclasses.
        if( processingEnv.getTypeUtils().isSubtype(declaredType,abstractNativeCObjectType) ){
            return true;
        }else{
            error(errorParent, "Type %s is not inherited from %s", declaredType, abstractNativeCObjectType);
            return false;
        }
    }
    
    private void printOnLoad(PrintWriter writer, Set<TypeMirror> jniResults ){
        // native_cast reads the long pointer field of Y as C type X, or gives NULL for a null Y;
        // native_new calls constructor M of class X with R, or gives NULL when R is zero. Both
        // rely on a local env and native_field_id.
        writer.printf("#define native_cast(X,Y) Y?(X)(*env)->GetLongField(env,Y,native_field_id):NULL\n");
        writer.printf("#define native_new(X,M,R) (R)?(*env)->NewObject(env,X,M,R):NULL\n");
        writer.printf("static jfieldID native_field_id;\n");
        // Only return types need static handles, since native_new is used only by printReturn,
        // while parameters need just native_field_id.
        for( TypeMirror type : jniResults ){
            TypeProcessor processor = getProcessor(null, type);
            processor.printStatic(writer);
        }
        writer.printf("JNIEXPORT jint JNI_OnLoad(JavaVM* jvm, void*reserved) {\n");
        writer.printf("   JNIEnv* env;\n");
        
        // A nonzero GetEnv status means no JNI 1.4 environment, so loading fails with JNI_ERR
        // before any handle is cached.
        writer.printf("   if( (*jvm)->GetEnv(jvm, (void**)&env, JNI_VERSION_1_4)){\n");
        writer.printf("       return JNI_ERR;\n");
        writer.printf("   }\n");

        writer.printf("   jclass cls=(*env)->FindClass(env,\"%s\");\n", AbstractNativeCObject.class.getName().replaceAll("\\.","/") );
        writer.printf("   if( !cls ){\n");
        writer.printf("      return JNI_ERR;\n");
        writer.printf("   }\n");
        
        // The field ID from the base class works for every subclass, so one lookup serves all
        // @NativeCType arguments.
        writer.printf("   native_field_id=(*env)->GetFieldID(env,cls,\"pointer\",\"J\");\n");

        
        for( TypeMirror type : jniResults ){
            TypeProcessor processor = getProcessor(null, type);
            processor.printOnload(writer);
        }
        
        writer.printf("   return JNI_VERSION_1_4;\n");
        writer.printf("}\n");
    }
    private void printUnLoad(PrintWriter writer, Set<TypeMirror> jniResults ){
        writer.printf("JNIEXPORT void JNI_OnUnload(JavaVM* jvm, void*reserved) {\n");
        writer.printf("   JNIEnv* env;\n");
        
        // Without an environment no global reference can be deleted, so unloading just returns.
        writer.printf("   if( (*jvm)->GetEnv(jvm, (void**)&env, JNI_VERSION_1_4)){\n");
        writer.printf("       return;\n");
        writer.printf("   }\n");

        for( TypeMirror type : jniResults ){
            TypeProcessor processor = getProcessor(null, type);
            processor.printUnload(writer);
        }
        
        writer.printf("}\n");
    }

    // Writes <SimpleName>.c beside the class files in its package directory, e.g. a/b/Calc.c for
    // a.b.Calc.
    private void processClass(TypeElement element) {
        final Name packageName = processingEnv.getElementUtils().getPackageOf( element ).getQualifiedName();
        try {
            final FileObject resource = processingEnv.getFiler()
                    .createResource( 
                            StandardLocation.CLASS_OUTPUT,
                            packageName.toString(),
                            element.getSimpleName() + ".c" );
            
            final PrintWriter writer = new PrintWriter( resource.openWriter() );
            try{
                writer.printf("// Automatically generated: %s\n\n", new Date());
                writer.printf("#include \"%s.h\"\n\n", element.getSimpleName());
                final NativeC ann = element.getAnnotation(NativeC.class);
                if( ann != null ){
                    // Class-level @NativeC lines are copied verbatim after the include and before
                    // the macros and statics, so they can hold further includes or helper C code.
                    for( String str : ann.value() ){
                        writer.printf("%s\n", str );
                    }
                }
                final List<ExecutableElement> jniMethods = getJniMethods(element, new LinkedList<ExecutableElement>());
                final Set<TypeMirror> jniResults         = getReturnTypes(jniMethods);
                
                // JNI_OnLoad is written before the method functions because its static handles
                // must be declared before any function that reads them.
                printOnLoad(writer, jniResults);
                
                writer.printf("\n", element.getSimpleName());
                // The methods are collected afresh, and each one becomes one exported function in
                // collection order.
                for( ExecutableElement jniMethod : getJniMethods(element, new LinkedList<ExecutableElement>() ) ){
                    processMethod( writer, jniMethod );
                }
                
                printUnLoad(writer, jniResults);
            }finally{
                writer.close();
            }
        } catch (IOException e) {
            // Filer and writer failures become a compile error on the class instead of an
            // exception.
            error(element, "IO error: %s", e.getLocalizedMessage() );
        }
    }

    // For @NativeC("result = a + b;") static native int add(int a, int b) in a.b.Calc this writes:
    // JNIEXPORT jint JNICALL Java_a_b_Calc_add( JNIEnv* env, jclass obj, jint a, jint b ){ jint
    // result; result = a + b; return result; }.
    private void processMethod( PrintWriter writer, ExecutableElement root ) {
        final NativeC annotation = root.getAnnotation( NativeC.class );
        
        if( annotation == null ){
            return;
        }
        
        final Set<Modifier> modifiers = root.getModifiers();
        
        if( !modifiers.contains(Modifier.NATIVE) ){
            error( root, "Method %s must be native.", root.getSimpleName() );
        }
        
        // Static natives receive their class as jclass and instance natives the receiving object
        // as jobject; both are named obj.
        final boolean methodIsStatic = modifiers.contains(Modifier.STATIC);
        
        final TypeProcessor returnTypeProcessor = getProcessor(root, root.getReturnType());
        writer.printf("JNIEXPORT %s JNICALL %s( JNIEnv* env, %s obj", 
                            returnTypeProcessor.cArgType(), 
                            getCMethodName(root),
                            methodIsStatic?"jclass":"jobject" );
        
        // Parameters are visited three times, for the signature, the casts and the releases, and
        // each visit asks getProcessor again.
        for( VariableElement variable : root.getParameters() ){
            TypeProcessor processor = getProcessor(variable, variable.asType());
            
            writer.printf(", %s %s", processor.cArgType(), processor.cVarName(variable.getSimpleName()));
        }
        writer.printf(" ){\n" );

        // Conversions come first so the annotation lines see C-typed names.
        for( VariableElement variable : root.getParameters() ){
            TypeProcessor processor = getProcessor(variable, variable.asType());
            processor.printCast(writer,variable.getSimpleName());
        }
        
        // The result local follows the casts; void declares none.
        returnTypeProcessor.printLocal(writer);
        
        for( String str : annotation.value() ){
            writer.printf("   %s\n", str );
        }
        
        // Releases follow the annotation lines so converted strings stay valid while those lines
        // run.
        for( VariableElement variable : root.getParameters() ){
            TypeProcessor processor = getProcessor(variable, variable.asType());
            processor.printRelease(writer,variable.getSimpleName());
        }
        
        // The return comes last; for void nothing is printed and the function simply ends.
        returnTypeProcessor.printReturn(writer);
        
        writer.printf("}\n\n");
    }


}
