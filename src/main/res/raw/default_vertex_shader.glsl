// Default vertex shader: passes the colour, texture coordinate and lighting of each vertex on.
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform vec3 u_LightPos;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;
varying float v_Light;

void main()
{
	vec3 position = vec3(u_MVMatrix * a_Position);
	vec3 normal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));
	vec3 toLight = normalize(u_LightPos - position);
	// Mostly ambient, so faces turned from the light stay readable
	v_Light = 0.75 + 0.25 * abs(dot(normal, toLight));
	v_Color = a_Color;
	v_TexCoordinate = a_TexCoordinate;
	gl_Position = u_MVPMatrix * a_Position;
}
