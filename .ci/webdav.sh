#!/usr/bin/env bash
# A WebDAV server for the tests and for a run by hand: Debian's apache2 with mod_dav and
# mod_dav_fs, over HTTPS (mod_ssl, a self-signed certificate for 127.0.0.1) on a free loopback
# port, with Basic authentication for one user.
#
#   bash .ci/webdav.sh [DIR]        install apache2 if missing, start the server, print its URL
#   bash .ci/webdav.sh stop [DIR]   stop it
#
# DIR (default $WEBDAV_DIR, else /tmp/elrorio-webdav) receives the configuration, the served
# folder (DIR/data, served as https://127.0.0.1:PORT/dav/), the certificate (DIR/cert.pem), a
# PKCS12 trust store holding it (DIR/trust.p12, password "changeit") and DIR/webdav.env, which
# exports WEBDAV_URL, WEBDAV_USER, WEBDAV_PASSWORD, WEBDAV_CERT and WEBDAV_TRUSTSTORE for the
# tests. The user and password are $WEBDAV_USER and $WEBDAV_PASSWORD (default webdav / webdav).
# Running it again while the server runs only prints the URL.
set -euo pipefail

action=start
if [ "${1:-}" = stop ]; then action=stop; shift; fi
dir=${1:-${WEBDAV_DIR:-/tmp/elrorio-webdav}}
user=${WEBDAV_USER:-webdav}
password=${WEBDAV_PASSWORD:-webdav}
pidfile=$dir/run/httpd.pid

running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }

if [ "$action" = stop ]; then
    if running; then /usr/sbin/apache2 -f "$dir/httpd.conf" -k stop; fi
    exit 0
fi

if running && [ -f "$dir/webdav.env" ]; then
    . "$dir/webdav.env"
    echo "$WEBDAV_URL"
    exit 0
fi

if [ ! -x /usr/sbin/apache2 ] || ! command -v openssl >/dev/null || ! command -v htpasswd >/dev/null; then
    apt-get update -q >&2
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q apache2 apache2-utils openssl >&2
fi

mkdir -p "$dir/data" "$dir/run" "$dir/logs"
dir=$(cd "$dir" && pwd)
pidfile=$dir/run/httpd.pid

# a free port: nothing answers on it
port=${WEBDAV_PORT:-18443}
while (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do port=$((port + 1)); done

if [ ! -f "$dir/cert.pem" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=127.0.0.1 \
        -addext subjectAltName=IP:127.0.0.1,DNS:localhost -addext basicConstraints=critical,CA:FALSE \
        -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
    rm -f "$dir/trust.p12"
fi
if [ ! -f "$dir/trust.p12" ] && command -v keytool >/dev/null; then
    keytool -importcert -noprompt -alias webdav -file "$dir/cert.pem" -keystore "$dir/trust.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
htpasswd -cb "$dir/htpasswd" "$user" "$password" 2>/dev/null

mods=/usr/lib/apache2/modules
runas=""
if [ "$(id -u)" = 0 ]; then
    runas="User www-data
Group www-data"
    chown -R www-data:www-data "$dir/data" "$dir/run"
fi
cat > "$dir/httpd.conf" <<EOF
ServerRoot "$dir"
ServerName 127.0.0.1
Listen 127.0.0.1:$port
PidFile "$pidfile"
DefaultRuntimeDir "$dir/run"
ErrorLog "$dir/logs/error.log"
LogLevel warn
$runas
LoadModule mpm_event_module $mods/mod_mpm_event.so
LoadModule authz_core_module $mods/mod_authz_core.so
LoadModule authz_user_module $mods/mod_authz_user.so
LoadModule authn_core_module $mods/mod_authn_core.so
LoadModule authn_file_module $mods/mod_authn_file.so
LoadModule auth_basic_module $mods/mod_auth_basic.so
LoadModule alias_module $mods/mod_alias.so
LoadModule mime_module $mods/mod_mime.so
LoadModule socache_shmcb_module $mods/mod_socache_shmcb.so
LoadModule ssl_module $mods/mod_ssl.so
LoadModule dav_module $mods/mod_dav.so
LoadModule dav_fs_module $mods/mod_dav_fs.so
TypesConfig /etc/mime.types
SSLEngine on
SSLCertificateFile "$dir/cert.pem"
SSLCertificateKeyFile "$dir/key.pem"
SSLSessionCache "shmcb:$dir/run/ssl_scache(512000)"
DavLockDB "$dir/run/davlock"
DocumentRoot "$dir/data"
Alias /dav "$dir/data"
<Directory "$dir/data">
    Dav On
    AuthType Basic
    AuthName "webdav"
    AuthUserFile "$dir/htpasswd"
    Require valid-user
</Directory>
EOF

/usr/sbin/apache2 -f "$dir/httpd.conf" -k start
for _ in $(seq 1 50); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    sleep 0.1
done

url="https://127.0.0.1:$port/dav/"
cat > "$dir/webdav.env" <<EOF
export WEBDAV_URL=$url
export WEBDAV_USER=$user
export WEBDAV_PASSWORD=$password
export WEBDAV_CERT=$dir/cert.pem
export WEBDAV_TRUSTSTORE=$dir/trust.p12
EOF
echo "$url"
