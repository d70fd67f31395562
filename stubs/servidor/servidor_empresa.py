#!/usr/bin/env python3
# Stand-in for the company's HTTP/JSON server (and the Google place-search and distance-matrix answers): plain, no dispatching, no real e-mail.
import argparse
import json
import math
import os
import signal
import sys
import threading
import time
import unicodedata
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DIR = os.path.dirname(os.path.abspath(__file__))
BASE = '/taxi423/'
VELOCIDAD_KMH = 30.0
RADIO_KM = 5.0

lock = threading.Lock()
usuarios, servicios, direcciones = {}, {}, {}
mensajes, calificaciones, confirmados = [], [], []
contador = {'usuario': 0, 'servicio': 0, 'direccion': 0}


def cargar(nombre):
    with open(os.path.join(DIR, nombre), encoding='utf-8') as f:
        return json.load(f)


def propiedades():
    datos = {}
    with open(os.path.join(DIR, 'propiedades.properties'), encoding='utf-8') as f:
        for linea in f:
            linea = linea.strip()
            if linea and not linea.startswith('#') and '=' in linea:
                k, v = linea.split('=', 1)
                datos[k.strip()] = v.strip()
    return datos


def nuevo_id(tipo):
    contador[tipo] += 1
    return contador[tipo]


def respuesta(success, mensaje, **extra):
    return dict(success=success, mensaje=mensaje, **extra)


def haversine_m(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 2 * 6371000.0 * math.asin(math.sqrt(a))


def segundos(metros):
    return int(round(metros / (VELOCIDAD_KMH * 1000 / 3600)))


def tarifa(metros, segs):
    p = propiedades()
    valor = float(p['tarifa.base']) + float(p['tarifa.km']) * metros / 1000 + float(p['tarifa.minuto']) * segs / 60
    return str(int(round(valor / 100.0)) * 100)


def buscar_usuario(correo):
    correo = (correo or '').strip().lower()
    return next((u for u in usuarios.values() if u['email'].lower() == correo), None) if correo else None


def datos_usuario(u):
    d = {k: u.get(k) for k in ('id', 'name', 'lastname', 'numberPhone1', 'numberPhone2', 'email',
                               'registred', 'estado', 'imagenPerfil', 'empresaId')}
    d['fullName'] = '%s %s' % (u.get('name') or '', u.get('lastname') or '')
    d['user'] = u['email']
    return {k: v for k, v in d.items() if v is not None}


def registrar_cliente(b):
    correo = (b.get('email') or '').strip()
    if not correo or not b.get('password'):
        return respuesta(False, 'El correo y la contraseña son obligatorios')
    if buscar_usuario(correo):
        return respuesta(False, 'El correo %s ya está registrado' % correo)
    uid = nuevo_id('usuario')
    usuarios[uid] = {'id': uid, 'name': b.get('name'), 'lastname': b.get('lastname'),
                     'numberPhone1': b.get('numberPhone1'), 'numberPhone2': None, 'email': correo,
                     'password': b['password'], 'empresaId': (b.get('empresa') or {}).get('id'),
                     'registred': int(time.time() * 1000), 'estado': 'A'}
    return respuesta(True, 'Usuario registrado correctamente')


def login_cliente(b):
    u = buscar_usuario(b.get('user'))
    if u is None or u['password'] != b.get('password'):
        return respuesta(False, 'Usuario o contraseña incorrectos')
    return dict(datos_usuario(u), success=True, mensaje='Bienvenido %s' % (u.get('name') or ''))


def set_user_bean(b):
    if b.get('solicitarClave'):
        u = buscar_usuario(b.get('user') or b.get('email'))
        if u is None:
            return respuesta(False, 'No hay un usuario registrado con ese correo')
        return respuesta(True, 'Su contraseña fue enviada al correo %s' % u['email'])
    u = usuarios.get(int(b.get('id') or 0)) or buscar_usuario(b.get('user') or b.get('email'))
    if u is None:
        return respuesta(False, 'Usuario no encontrado')
    otro = buscar_usuario(b.get('email'))
    if otro is not None and otro is not u:
        return respuesta(False, 'El correo %s ya está registrado' % b['email'])
    if b.get('actualizarPassword'):
        if b.get('password') != u['password']:
            return respuesta(False, 'La contraseña actual no es correcta')
        u['password'] = b['password2']
    for k in ('name', 'lastname', 'numberPhone1', 'numberPhone2', 'email', 'imagen', 'imagenPerfil'):
        if b.get(k) is not None:
            u[k] = b[k]
    if b.get('actualizarCodigoGcm'):
        u['codigoGcm'] = b.get('codigoGcm')
    return respuesta(True, 'Contraseña y datos actualizados' if b.get('actualizarPassword') else 'Datos actualizados')


def guardar_direccion(persona, direccion, descripcion, lat, lng):
    d = next((d for d in direcciones.values() if d['personaId'] == persona
              and (d['direccion'] or '').lower() == (direccion or '').lower()), None)
    if d is None:
        d = {'id': nuevo_id('direccion'), 'personaId': persona, 'direccion': direccion}
        direcciones[d['id']] = d
    d.update(descripcion=descripcion, latitud=lat, longitud=lng, estado='A')
    return d['id']


def service_request(b):
    persona = int(b.get('solicitanteId') or 0)
    lat, lng = float(b.get('latitud') or 0), float(b.get('longitud') or 0)
    dlat, dlng = float(b.get('destinoLatitud') or 0), float(b.get('destinoLongitud') or 0)
    metros = haversine_m(lat, lng, dlat, dlng) if (dlat or dlng) else 0.0
    dir_id = guardar_direccion(persona, b.get('direccion'), b.get('ubicacion'), lat, lng) if b.get('guardarDireccion') else 0
    dest_id = guardar_direccion(persona, b.get('destinoDireccion'), b.get('destinoDescripcion') or b.get('destinoUbicacion'),
                                dlat, dlng) if b.get('guardarDestino') else 0
    sid = nuevo_id('servicio')
    precio = tarifa(metros, segundos(metros))
    servicios[sid] = dict(b, servicioId=sid, solicitanteId=persona, precio=precio, estado='SOLICITADO',
                          calificacion=0, fecha=datetime.now().strftime('%Y-%m-%d %H:%M:%S'))
    return respuesta(True, 'Servicio solicitado', servicioId=sid, directorioId=dir_id,
                     directorioIdDestino=dest_id, precio=precio)


def service_cancel(b):
    s = servicios.get(int(b.get('servicioId') or 0))
    if s is None or s['solicitanteId'] != int(b.get('id') or 0):
        return respuesta(False, 'Servicio no encontrado')
    if s['estado'] == 'CANCELADO':
        return respuesta(False, 'El servicio ya estaba cancelado')
    s.update(estado='CANCELADO', actividadId=(b.get('actividad') or {}).get('id'))
    return respuesta(True, 'Servicio cancelado', servicioId=s['servicioId'])


def servicios_cliente(b):
    uid = int(b.get('id') or 0)
    return [{'servicioId': s['servicioId'], 'vehiculoId': s.get('vehiculoId') or 0, 'movil': '', 'placa': '',
             'empresaId': s.get('empresaId') or 0, 'latitud': s.get('latitud'), 'longitud': s.get('longitud'),
             'direccion': s.get('direccion'), 'valor': s['precio'], 'calificacion': s['calificacion'],
             'fecha': s['fecha'], 'estado': s['estado']}
            for s in sorted(servicios.values(), key=lambda s: -s['servicioId']) if s['solicitanteId'] == uid]


def direcciones_cliente(b):
    uid = int(b.get('id') or 0)
    return [d for d in direcciones.values() if d['personaId'] == uid]


def direccion_update(b):
    d = direcciones.get(int(b.get('id') or 0))
    if d is None:
        return respuesta(False, 'Dirección no encontrada')
    d.update({k: v for k, v in b.items() if v is not None and k not in ('id', 'personaId')}, estado='A')
    return respuesta(True, 'Dirección actualizada', directorioId=d['id'])


def envia_mensaje(b):
    mensajes.append(b)
    return respuesta(True, 'Mensaje enviado')


def save_calificacion(b):
    e = b.get('estadistica') or {}
    calificaciones.append(b)
    s = servicios.get(int(e.get('servicioId') or 0))
    if s is not None:
        s['calificacion'] = int(e.get('estrellas') or 0)
    return respuesta(True, 'Calificación guardada')


def confirm_mqtt(texto):
    confirmados.append(texto)
    return respuesta(True, 'Confirmado %s' % texto)


def ubicacion(t):
    return {'ubicacionTaxiId': t['id'], 'movilId': t['movilId'], 'latitud': t['latitud'], 'longitud': t['longitud'],
            'angulo': t['angulo'], 'fecha': int(time.time() * 1000), 'success': True, 'servicioId': 0}


def cercanos_taxis(b):
    lat, lng = float(b['latitud']), float(b['longitud'])
    cerca = [(haversine_m(lat, lng, t['latitud'], t['longitud']), t) for t in cargar('taxis.json')]
    return [ubicacion(t) for m, t in sorted(cerca, key=lambda x: x[0]) if m <= RADIO_KM * 1000]


def location_taxi(b):
    tid = int(b.get('id') or 0)
    t = next((t for t in cargar('taxis.json') if tid in (t['id'], t['movilId'])), None)
    return ubicacion(t) if t else {'success': False}


def service_rate(b):
    return respuesta(True, 'Tarifa calculada', precio=tarifa(float(b.get('distancia') or 0), float(b.get('tiempo') or 0)))


def properties_findbyall(b):
    p = propiedades()
    return {'update': p['update'], 'updateAppUser': int(p['updateAppUser'])}


def sin_acentos(texto):
    return ''.join(c for c in unicodedata.normalize('NFKD', texto) if not unicodedata.combining(c)).casefold()


def place_textsearch(q):
    texto = sin_acentos(q.get('query', [''])[0].strip())
    if not texto:
        return {'results': [], 'status': 'INVALID_REQUEST'}
    res = []
    for l in cargar('lugares.json'):
        if texto in sin_acentos(l['name'] + ' ' + l['formatted_address']):
            lat, lng = l['lat'], l['lng']
            res.append({'name': l['name'], 'formatted_address': l['formatted_address'], 'geometry': {
                'location': {'lat': lat, 'lng': lng},
                'viewport': {'southwest': {'lat': lat - 0.0015, 'lng': lng - 0.0015},
                             'northeast': {'lat': lat + 0.0015, 'lng': lng + 0.0015}}}})
    return {'results': res, 'status': 'OK' if res else 'ZERO_RESULTS'}


def distancematrix(q):
    try:
        ori = [[float(x) for x in p.split(',')] for p in q['origins'][0].split('|')]
        des = [[float(x) for x in p.split(',')] for p in q['destinations'][0].split('|')]
    except (KeyError, ValueError):
        return {'rows': [], 'status': 'INVALID_REQUEST'}
    filas = []
    for o in ori:
        elementos = []
        for d in des:
            m = int(round(haversine_m(o[0], o[1], d[0], d[1])))
            s = segundos(m)
            elementos.append({'distance': {'value': m, 'text': '%.1f km' % (m / 1000.0)},
                              'duration': {'value': s, 'text': '%d min' % max(1, round(s / 60.0))}, 'status': 'OK'})
        filas.append({'elements': elementos})
    return {'rows': filas, 'status': 'OK'}


POST = {BASE + k: v for k, v in {
    'user/registrarCliente': registrar_cliente, 'user/loginCliente': login_cliente, 'user/setUserBean': set_user_bean,
    'service/request': service_request, 'service/cancel': service_cancel, 'service/rate': service_rate,
    'user/serviciosCliente': servicios_cliente, 'directorio/findByDirectorioId': direcciones_cliente,
    'directorio/update': direccion_update, 'user/enviaMensaje': envia_mensaje,
    'user/saveCalificacion': save_calificacion, 'mensaje/confirmMqttUser': confirm_mqtt,
    'user/cercanosTaxis': cercanos_taxis, 'user/locationTaxi': location_taxi,
    'properties/findbyall': properties_findbyall}.items()}
GET = {'/maps/api/place/textsearch/json': place_textsearch, '/maps/api/distancematrix/json': distancematrix}


class Manejador(BaseHTTPRequestHandler):
    def responder(self, codigo, obj):
        datos = json.dumps(obj, ensure_ascii=False).encode('utf-8')
        self.send_response(codigo)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path not in GET:
            return self.responder(404, {'status': 'NOT_FOUND'})
        self.responder(200, GET[url.path](parse_qs(url.query)))

    def do_POST(self):
        url = urlsplit(self.path)
        manejar = POST.get(url.path)
        texto = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        if manejar is None:
            return self.responder(404, respuesta(False, 'Ruta desconocida: %s' % url.path))
        try:
            cuerpo = texto.strip() if manejar is confirm_mqtt else json.loads(texto)
            if manejar is not confirm_mqtt and not isinstance(cuerpo, dict):
                raise ValueError('se esperaba un objeto JSON')
            with lock:
                obj = manejar(cuerpo)
        except (ValueError, TypeError, KeyError, AttributeError) as e:
            return self.responder(400, respuesta(False, 'Petición inválida: %s' % e))
        self.responder(200, obj)

    def log_message(self, *args):
        pass


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--puerto', type=int, default=18080)
    servidor = ThreadingHTTPServer(('127.0.0.1', ap.parse_args().puerto), Manejador)
    for sig in (signal.SIGTERM, signal.SIGINT):
        signal.signal(sig, lambda *a: sys.exit(0))
    print('servidor_empresa en http://127.0.0.1:%d%s' % (servidor.server_port, BASE), flush=True)
    try:
        servidor.serve_forever()
    finally:
        servidor.server_close()


if __name__ == '__main__':
    main()
