/*
 * Reads serialized objects while mapping two old class names to current classes and replacing
 * MonitorColorType constants with the ColorType constant of the same name. The constructor fills
 * both maps before any readObject call; resolveClass checks the name map first, and resolveObject
 * checks the enum map, each falling back to default behavior.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorColorType;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

/**
 * ObjectInputStream that is aware of the QualityData deserialization caveat
 * 
 */
public class QualityDataObjectInputStream extends ObjectInputStream {

  private final Map<String, Class<?>>             classNameMap = new HashMap<>();

  private final Map<Class<? extends Enum>, Class<? extends Enum>> enumMap      = new HashMap<>();

  public QualityDataObjectInputStream( InputStream in ) throws IOException {
    super(in);
    this.initialize();
  }

  @Override
  protected final Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
    if (classNameMap.containsKey(desc.getName())) {
      return classNameMap.get(desc.getName());
    }
    return super.resolveClass(desc);
  }

  @Override
  protected final Object resolveObject( final Object obj ) throws IOException {
    // The lookup uses the exact runtime class; Enum.valueOf throws IllegalArgumentException when
    // ColorType has no constant with that name.
    if (enumMap.containsKey(obj.getClass())) {
      return Enum.valueOf(enumMap.get(obj.getClass()), ((Enum<?>) obj).name());
    }
    return super.resolveObject(obj);
  }

  private void initialize() {
    classNameMap.put("com.garrolor.dt.commons.quality.data.color.ColorDepth", ColorDepth.class);
    classNameMap.put("com.garrolor.dt.commons.environment.OSType", OSType.class);

    this.enumMap.put(MonitorColorType.class, ColorType.class);

    // Without this call, the stream never invokes resolveObject, so the enum mapping would be
    // skipped.
    super.enableResolveObject(true);
  }
}
