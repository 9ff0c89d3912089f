#!/usr/bin/env python3
"""Stand-in for the phone app: sends one framed command to the TV service and prints the replies.

Usage: python3 stubs/phone/phone.py [--host 127.0.0.1] [--port 8899] [--version 1] [--wait 3]
                                    [--any-host] CMD [JSON]

Frame, both ways: three big-endian signed 32-bit ints -- body length (bytes of the
UTF-8 body), cmd, phone version -- followed by the UTF-8 JSON body.
Each reply frame is printed as "cmd <n> <body>" on its own line.
"""
import argparse
import ipaddress
import json
import socket
import struct
import sys

HEADER = struct.Struct(">iii")  # body length, cmd, version


def is_loopback(host):
    """True if every address the host name resolves to is a loopback address."""
    try:
        infos = socket.getaddrinfo(host, None)
    except socket.gaierror:
        return False
    return all(ipaddress.ip_address(info[4][0].split("%")[0]).is_loopback for info in infos)


def read_exact(sock, n):
    """Reads n bytes; returns fewer only if the socket closes first."""
    buf = b""
    while len(buf) < n:
        chunk = sock.recv(n - len(buf))
        if not chunk:
            break
        buf += chunk
    return buf


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8899)
    ap.add_argument("--version", type=int, default=1, help="phone version sent in the header")
    ap.add_argument("--wait", type=float, default=3, help="seconds without data before giving up")
    ap.add_argument("--any-host", action="store_true", help="allow a host that is not loopback")
    ap.add_argument("cmd", type=int, metavar="CMD")
    ap.add_argument("json", nargs="?", default="{}", metavar="JSON")
    args = ap.parse_args()

    if not args.any_host and not is_loopback(args.host):
        print(f"error: {args.host} is not a loopback address (use --any-host to allow it)",
              file=sys.stderr)
        sys.exit(2)
    try:
        json.loads(args.json)  # only a check; the text is sent exactly as given
    except ValueError as e:
        print(f"error: JSON argument is not valid JSON: {e}", file=sys.stderr)
        sys.exit(2)

    body = args.json.encode("utf-8")
    try:
        with socket.create_connection((args.host, args.port), timeout=args.wait) as sock:
            sock.sendall(HEADER.pack(len(body), args.cmd, args.version) + body)
            # Replies until the peer closes or stays silent for --wait seconds.
            while True:
                try:
                    header = read_exact(sock, HEADER.size)
                    if len(header) < HEADER.size:
                        if header:
                            print("error: connection closed inside a frame header", file=sys.stderr)
                        break
                    length, cmd, _version = HEADER.unpack(header)
                    if length < 0:
                        print(f"error: negative body length {length}", file=sys.stderr)
                        break
                    data = read_exact(sock, length)
                except socket.timeout:
                    break
                print(f"cmd {cmd} {data.decode('utf-8', errors='replace')}", flush=True)
                if len(data) < length:
                    print("error: connection closed inside a frame body", file=sys.stderr)
                    break
    except OSError as e:
        print(f"error: {args.host}:{args.port}: {e}", file=sys.stderr)
        sys.exit(1)


if __name__ == "__main__":
    main()
