#!/usr/bin/env bash
# An S3-compatible server for a run by hand (the tests start their own): s3proxy
# (org.gaul:s3proxy, fetched through Maven) over jclouds' transient, in-memory store, on a free
# 127.0.0.1 port, with one pair of keys.
#
#   bash .ci/s3.sh [DIR]        fetch s3proxy if missing, start the server, print its endpoint
#   bash .ci/s3.sh stop [DIR]   stop it
#
# DIR (default $S3_DIR, else /tmp/elrorio-s3) receives a small pom naming s3proxy, its class
# path, the server's settings and log, and DIR/s3.env, which exports S3_ENDPOINT
# (http://127.0.0.1:PORT), S3_HOST (s3://127.0.0.1:PORT, what the program's Host field takes),
# S3_ACCESS_KEY and S3_SECRET_KEY. The keys are $S3_ACCESS_KEY and $S3_SECRET_KEY (default
# elrorio / elrorio-secret). Running it again while the server runs only prints the endpoint.
set -euo pipefail

action=start
if [ "${1:-}" = stop ]; then action=stop; shift; fi
dir=${1:-${S3_DIR:-/tmp/elrorio-s3}}
access=${S3_ACCESS_KEY:-elrorio}
secret=${S3_SECRET_KEY:-elrorio-secret}
version=2.9.0
pidfile=$dir/s3proxy.pid

running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }

if [ "$action" = stop ]; then
    if running; then kill "$(cat "$pidfile")"; fi
    rm -f "$pidfile"
    exit 0
fi

if running && [ -f "$dir/s3.env" ]; then
    . "$dir/s3.env"
    echo "$S3_ENDPOINT"
    exit 0
fi

mkdir -p "$dir"
dir=$(cd "$dir" && pwd)
pidfile=$dir/s3proxy.pid

if [ ! -s "$dir/classpath.txt" ]; then
    cat > "$dir/pom.xml" <<EOF
<project xmlns="http://maven.apache.org/POM/4.0.0">
  <modelVersion>4.0.0</modelVersion>
  <groupId>local</groupId>
  <artifactId>s3proxy-run</artifactId>
  <version>1</version>
  <dependencies>
    <dependency>
      <groupId>org.gaul</groupId>
      <artifactId>s3proxy</artifactId>
      <version>$version</version>
    </dependency>
  </dependencies>
</project>
EOF
    mvn -q -B -f "$dir/pom.xml" dependency:build-classpath -Dmdep.outputFile="$dir/classpath.txt" >&2
fi

# a free port: nothing answers on it
port=${S3_PORT:-18900}
while (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do port=$((port + 1)); done

cat > "$dir/s3proxy.conf" <<EOF
s3proxy.endpoint=http://127.0.0.1:$port
s3proxy.authorization=aws-v2-or-v4
s3proxy.identity=$access
s3proxy.credential=$secret
jclouds.provider=transient
jclouds.identity=none
jclouds.credential=none
EOF

cat > "$dir/logback.xml" <<EOF
<configuration>
  <appender name="out" class="ch.qos.logback.core.ConsoleAppender">
    <encoder><pattern>%d %level %logger{20} - %msg%n</pattern></encoder>
  </appender>
  <root level="WARN"><appender-ref ref="out"/></root>
</configuration>
EOF

nohup java -Dlogback.configurationFile="$dir/logback.xml" -cp "$(cat "$dir/classpath.txt")" org.gaul.s3proxy.Main \
    --properties "$dir/s3proxy.conf" > "$dir/s3proxy.log" 2>&1 < /dev/null &
echo $! > "$pidfile"
for _ in $(seq 1 100); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    running || { cat "$dir/s3proxy.log" >&2; exit 1; }
    sleep 0.2
done

cat > "$dir/s3.env" <<EOF
export S3_ENDPOINT=http://127.0.0.1:$port
export S3_HOST=s3://127.0.0.1:$port
export S3_ACCESS_KEY=$access
export S3_SECRET_KEY=$secret
EOF
echo "http://127.0.0.1:$port"
