#!/bin/bash
# Starts the program in MicroEmulator's window: MobiStreet (StartApp, also the hold screen) opens the
# mobilet named by the first argument (the JAD property MartLeader),
# after starting the server stand-in (stubs/) on 127.0.0.1:18080.
# Usage: ./run.sh [snake|puzzle|velnolor|hangman|traffic]   (under Xvfb: xvfb-run -a ./run.sh snake)
set -e
cd "$(dirname "$0")"
name=${1:-snake}
mvn -q -B -ntp -DskipTests package
EMU=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
sed "s/^MartLeader:.*/MartLeader: $name/" mitr.jad > target/run.jad
if [ -x stubs/run-stub.sh ]; then
  stubs/run-stub.sh target/classes &
  STUB=$!
  trap 'kill $STUB 2>/dev/null' EXIT
  # the stand-in compiles itself first: wait until it listens
  for i in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && break; sleep 0.5; done
fi
java -cp "$EMU" org.microemu.app.Main --appclasspath target/classes --propertiesjad target/run.jad \
  com.weltalin.mitr.j2me.midlet.MitrMidlet
