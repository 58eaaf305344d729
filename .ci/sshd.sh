#!/usr/bin/env bash
# An SSH server for a run by hand (the tests start their own): Debian's sshd as root on a free
# 127.0.0.1 port, with a DSA host key and diffie-hellman-group1-sha1 enabled, the only host-key
# and key-exchange algorithms that the program's SSH transport offers.
#
#   bash .ci/sshd.sh [DIR]        start it (installing openssh-server if missing), print its URL
#   bash .ci/sshd.sh stop [DIR]   stop it
#
# DIR (default /tmp/elrorio-sshd) receives the host key, the settings, the log and DIR/sshd.env,
# which exports SSHD_HOST (sftp://127.0.0.1:PORT, what the program's Host field takes).
set -euo pipefail

action=start
if [ "${1:-}" = stop ]; then action=stop; shift; fi
dir=${1:-/tmp/elrorio-sshd}
pidfile=$dir/sshd.pid

if [ "$action" = stop ]; then
    if [ -f "$pidfile" ]; then kill "$(cat "$pidfile")" 2>/dev/null || true; fi
    rm -f "$pidfile"
    exit 0
fi

[ -x /usr/sbin/sshd ] || { apt-get update -q; DEBIAN_FRONTEND=noninteractive apt-get install -y -q openssh-server; }
mkdir -p "$dir" /run/sshd
dir=$(cd "$dir" && pwd)
[ -f "$dir/host_dsa" ] || ssh-keygen -q -t dsa -N "" -f "$dir/host_dsa"
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
cat > "$dir/sshd_config" <<CONF
ListenAddress 127.0.0.1
HostKey $dir/host_dsa
PidFile $pidfile
UsePAM no
StrictModes no
KexAlgorithms +diffie-hellman-group1-sha1
HostKeyAlgorithms +ssh-dss
Subsystem sftp /usr/lib/openssh/sftp-server
CONF
/usr/sbin/sshd -f "$dir/sshd_config" -p "$port" -E "$dir/sshd.log"
echo "export SSHD_HOST=sftp://127.0.0.1:$port" > "$dir/sshd.env"
echo "sftp://127.0.0.1:$port"
