#!/bin/bash
# Starts the server STAND-IN (not the game's server, which cannot be had) on 127.0.0.1.
# Usage: stubs/run-stub.sh <classesDir> [port] [dataDir]
#   classesDir: the program's compiled classes (e.g. target/classes); the stand-in reads and writes
#   the wire format with the program's own resource.serial classes. port defaults to 18080.
#   dataDir (optional) holds files served for image requests ("res"), as <dataDir>/<group>/<file>.
set -e
here="$(cd "$(dirname "$0")" && pwd)"
classes="$(cd "${1:?usage: run-stub.sh <classesDir> [port] [dataDir]}" && pwd)"
EMU=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
out="$here/target/classes"
mkdir -p "$out"
javac -nowarn -encoding UTF-8 -cp "$classes:$EMU" -d "$out" "$here"/src/main/java/stub/*.java
exec java -Djava.awt.headless=true -cp "$out:$classes:$EMU" stub.StubServer "${2:-18080}" ${3:+"$3"}
