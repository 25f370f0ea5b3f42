#!/usr/bin/env bash
# Builds each stand-in library stubs/native/NAME.c into OUTDIR/libNAME.so (run by the Maven build).
# A line "// LDFLAGS: ..." in a source adds its link flags.
set -eu
out=${1:-target/native}
jdk=${2:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for src in "$(dirname "$0")"/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  lib="$out/lib$name.so"
  [ "$lib" -nt "$src" ] && continue
  flags=$(sed -n 's#^// LDFLAGS: ##p' "$src")
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$src" $flags
done
